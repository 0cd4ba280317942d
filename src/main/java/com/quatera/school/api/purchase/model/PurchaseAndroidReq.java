package com.quatera.school.api.purchase.model;

import com.quatera.school.constant.Lang;

/**
 * Receipt of a Google Play ruby purchase. Field names are the JSON keys.
 */
public class PurchaseAndroidReq {
    public String code;
    public Lang lang;
    public String clientVersion;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "PurchaseAndroidReq{" +
                "code='" + code + '\'' +
                ", lang=" + lang +
                ", clientVersion='" + clientVersion + '\'' +
                ", signature='" + signature + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
