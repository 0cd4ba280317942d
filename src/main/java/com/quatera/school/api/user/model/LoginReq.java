/*
 * Holds the fields of a login call: code, uuid, target type, client version, OS detail, language
 * and a device time. toString lists every field with strings quoted.
 */
package com.quatera.school.api.user.model;

import com.quatera.school.constant.Lang;

public class LoginReq {
    public String code;
    public String uuid;
    public int targetType;
    public String clientVersion;
    public String osDetail;
    public Lang lang;
    /**
     * Stays 0 unless the caller sets a device time.
     */
    public long deviceTime = 0;

    @Override
    public String toString() {
        return "LoginReq{" +
               "code='" + code + '\'' +
               ", uuid='" + uuid + '\'' +
               ", targetType=" + targetType +
               ", clientVersion='" + clientVersion + '\'' +
               ", osDetail='" + osDetail + '\'' +
               ", lang=" + lang +
               ", deviceTime=" + deviceTime +
               '}';
    }
}
