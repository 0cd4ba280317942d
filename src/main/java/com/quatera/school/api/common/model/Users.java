/*
 * User summary read from JSON: code, uuid, name, os, level, and last login and creation times.
 */
package com.quatera.school.api.common.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.logic.DatetimeUtils;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Users {
    public String code;
    public String uuid;
    public String name;
    public String os;
    public int lv;
    public long lastLoginTime;
    public long createdDateTime;

    /**
     * Both timestamps go through DatetimeUtils.formatDate, so the log line shows formatted dates
     * instead of raw long values; the output starts with a space.
     */
    @Override
    public String toString() {
        String str = " Users { code:" + code
                + " uuid:" + uuid
                + " name:" + name
                + " os:" + os
                + " lv:" + lv
                + " lastLogin:" + DatetimeUtils.formatDate(lastLoginTime)
                + " create:" + DatetimeUtils.formatDate(createdDateTime);
        str += " }";
        return str;
    }
}
