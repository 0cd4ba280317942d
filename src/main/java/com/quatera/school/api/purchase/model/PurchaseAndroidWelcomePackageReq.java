package com.quatera.school.api.purchase.model;

/**
 * Receipt of a Google Play welcome package purchase. Field names are the JSON keys.
 */
public class PurchaseAndroidWelcomePackageReq {
    public String code;
    public String clientVersion;
    public String signature;
    public String order;

    @Override
    public String toString() {
        return "PurchaseAndroidWelcomePackageReq{" +
                "code='" + code + '\'' +
                ", clientVersion='" + clientVersion + '\'' +
                ", signature='" + signature + '\'' +
                ", order='" + order + '\'' +
                '}';
    }
}
