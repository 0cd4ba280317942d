/*
 * Carries a code and a uuid, both shown by toString.
 */
package com.quatera.school.api.user.model;

public class TokenReq {
    public String code;
    public String uuid;

    @Override
    public String toString() {
        return "TokenReq { code:" + code + " uuid:" + uuid + " }";
    }
}
