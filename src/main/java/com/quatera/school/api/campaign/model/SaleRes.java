/*
 * Sale response naming a sale id, the product ids in it and its start and end times, plus the
 * inherited session fields.
 */
package com.quatera.school.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;

import java.util.Arrays;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SaleRes extends ApiResponse {
    public int saleId;
    public String[] productIdList;
    public long startDate;
    public long endDate;

    /**
     * Arrays.toString prints the product ids, or "null" when the array is absent; the session id
     * and key are not printed.
     */
    @Override
    public String toString() {
        return "SaleRes{" +
                "saleId=" + saleId +
                ", productIdList=" + Arrays.toString(productIdList) +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                '}';
    }
}
