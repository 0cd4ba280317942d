/*
 * Adds a homeData byte array to the common ApiResponse fields, and Jackson skips unknown JSON
 * properties.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class HomeDataRes extends ApiResponse {
    public byte[] homeData;

    @Override
    public String toString() {
        // Prints only the byte count rather than the contents, so homeData must be non-null when
        // this runs.
        return "HomeDataRes {" + super.toString() + " homeData:" + homeData.length + "bytes }";
    }
}
