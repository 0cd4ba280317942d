/*
 * Pre-registration request carrying a code, client version, target type and serial code; toString
 * leaves the serial code out.
 */
package com.quatera.school.api.campaign.model;

public class PreRegistrationReq {
    public String clientVersion;
    public String code;
    public int targetType;
    public String serialCode;

    @Override
    public String toString() {
        return "PreRegistrationReq { code:" + code + " clientVersion:" + clientVersion + " targetType:" + targetType + " }";
    }
}
