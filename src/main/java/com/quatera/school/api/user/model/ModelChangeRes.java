/*
 * Adds a uuid and an integer result to the ApiResponse fields, and Jackson skips unknown
 * properties.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ModelChangeRes extends ApiResponse {
    public String uuid;
    public int result;

    @Override
    public String toString() {
        // Renders result but not uuid.
        return "ModelChangeRes {" + super.toString() + " result:" + result + " }";
    }
}
