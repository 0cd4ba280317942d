/*
 * Request body for the bonus endpoint, carrying a code, target type and client version; toString
 * prints all three for debug logs.
 */
package com.quatera.school.api.campaign.model;

public class BonusReq {
    public String code;
    public int targetType;
    public String clientVersion;

    @Override
    public String toString() {
        return "BonusReq{" +
                "code='" + code + '\'' +
                ", targetType=" + targetType +
                ", clientVersion='" + clientVersion + '\'' +
                '}';
    }
}
