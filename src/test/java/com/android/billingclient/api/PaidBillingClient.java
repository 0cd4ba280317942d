package com.android.billingclient.api;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The billing service of a test in which the player pays: every purchase flow ends with the given
 * product bought, as Play reports it, with a signature that is not made with the app's key.
 */
public class PaidBillingClient extends BillingClient {
    private final PurchasesUpdatedListener listener;
    private final String productId;
    private int orders;
    /** The purchase tokens the game consumed, as it does before it sends the receipt. */
    public final List<String> consumed = new ArrayList<>();

    public PaidBillingClient(PurchasesUpdatedListener listener, String productId) {
        super(listener);
        this.listener = listener;
        this.productId = productId;
    }

    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String token = "token-" + productId + "-" + ++orders;
        final String json = "{\"orderId\":\"GPA.0000-" + orders + "\",\"packageName\":\"com.quatera.school\",\"productId\":\""
                + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
        final Purchase purchase = new Purchase(json, "bm90IHNpZ25lZCBieSBQbGF5", Purchase.PurchaseState.PURCHASED,
                Collections.singletonList(productId), token);
        final BillingResult result = new BillingResult(BillingResponseCode.OK);
        listener.onPurchasesUpdated(result, Collections.singletonList(purchase));
        return result;
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        consumed.add(params.purchaseToken);
        super.consumeAsync(params, consumeListener);
    }
}
