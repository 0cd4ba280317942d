/*
 * Adds a CoreData object to the ApiResponse fields, and Jackson skips unknown JSON properties.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.entity.CoreData;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RubyInfoRes extends ApiResponse {
    public CoreData coreData;

    @Override
    public String toString() {
        return "RubyInfoRes {" + super.toString() + " " + coreData + " }";
    }
}
