package com.quatera.school.api.purchase.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

/**
 * Only the session id and key of the response are used.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PurchaseDesktopRes extends ApiResponse {
    @Override
    public String toString() {
        return "PurchaseDesktopRes{" + super.toString() + '}';
    }
}
