/*
 * Adds no fields of its own beyond ApiResponse, and Jackson skips unknown properties during
 * reading.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SessionBeginRes extends ApiResponse {
    @Override
    public String toString() {
        return "SessionBeginRes {" + super.toString() + " }";
    }
}
