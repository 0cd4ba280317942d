/*
 * Carries a single code string, which toString renders inline.
 */
package com.quatera.school.api.user.model;

public class SessionBeginReq {
    public String code;

    @Override
    public String toString() {
        return "SessionBeginReq { code:" + code + " }";
    }
}
