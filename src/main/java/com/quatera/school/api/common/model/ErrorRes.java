/*
 * Error body with a code and a message, read from JSON with unknown keys ignored; its toString
 * labels itself ErrRes.
 */
package com.quatera.school.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ErrorRes {
    public String code;
    public String msg;

    @Override
    public String toString() {
        return "ErrRes{" +
                " code:" + code +
                " msg:" + msg +
                " }";
    }
}
