/*
 * Adds a token string to the ApiResponse fields, and Jackson skips unknown properties.
 */
package com.quatera.school.api.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TokenRes extends ApiResponse {
    public String token;

    @Override
    public String toString() {
        return "TokenRes {" + super.toString() + " token:" + token + " }";
    }
}
