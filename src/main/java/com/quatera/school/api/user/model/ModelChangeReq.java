/*
 * Carries a code, a token and a client version; toString quotes each string.
 */
package com.quatera.school.api.user.model;

public class ModelChangeReq {
    public String code;
    public String token;
    public String clientVersion;

    @Override
    public String toString() {
        return "ModelChangeReq{" +
               "code='" + code + '\'' +
               ", token='" + token + '\'' +
               ", clientVersion='" + clientVersion + '\'' +
               '}';
    }
}
