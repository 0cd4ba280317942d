/*
 * Carries a single code string, quoted by toString.
 */
package com.quatera.school.api.user.model;

public class WelcomePackageReq {
    public String code;

    @Override
    public String toString() {
        return "WelcomePackageReq{" +
               "code='" + code + '\'' +
               '}';
    }
}
