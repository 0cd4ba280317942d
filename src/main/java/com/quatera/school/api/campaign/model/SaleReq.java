/*
 * Sale lookup request with a code and target type, both printed by toString for logs.
 */
package com.quatera.school.api.campaign.model;

public class SaleReq {
    public String code;
    public int targetType;

    @Override
    public String toString() {
        return "SaleReq{" +
                "code='" + code + '\'' +
                ", targetType=" + targetType +
                '}';
    }
}
