/*
 * Wraps a list of Ruby entries read from JSON, and Jackson skips unknown properties.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.entity.remotedata.Ruby;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ResourceJson {
    public List<Ruby> rubyList;

    @Override
    public String toString() {
        String str = " ResourceJson : {";
        // With a null list the output is just the empty braces; otherwise each Ruby's own text is
        // appended with no separator.
        if (rubyList != null) {
            for (Ruby ruby : rubyList) {
                str += ruby;
            }
        }
        str += " }";
        return str;
    }
}
