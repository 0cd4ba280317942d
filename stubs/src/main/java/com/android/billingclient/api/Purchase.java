// Stand-in for the Google Play billing library (not served; billing service, not rebuilt): no purchase is ever made, so
// only the members the code reads are here.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String json;
    private final String signature;
    private final int purchaseState;
    private final List<String> products;
    private final String purchaseToken;

    public Purchase(String json, String signature, int purchaseState, List<String> products, String purchaseToken) {
        this.json = json;
        this.signature = signature;
        this.purchaseState = purchaseState;
        this.products = products;
        this.purchaseToken = purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public List<String> getProducts() {
        return products;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + json;
    }
}
