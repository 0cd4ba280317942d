/*
 * Handles the app side of in-app purchases: it turns a finished purchase activity result into a
 * verified, saved and sent receipt, and it turns a list of ProductDetails into per-product price
 * data. onResult returns early with nothing reported when callback is null. Otherwise it reads the
 * purchase JSON and signature extras and passes them to verifyAndSendServerAndConsume. That method
 * parses, verifies, saves, consumes and sends the receipt, in that order.
 * queryAllProductsUseProductDetails fills the shared priceMap and currencyMap and hands formatted
 * prices to a QueryCallback.
 */
package com.quatera.common.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.ProductDetails;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.quatera.school.IapManagerImpl;
import com.quatera.school.entity.Receipt;
import com.quatera.school.framework.Logger;
import com.quatera.school.framework.RootStage;
import com.quatera.school.framework.iap.IapCallback;
import com.quatera.school.framework.iap.QueryCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
    private final RootStage rootStage;
    private final IapManagerImpl iapManager;
    /**
     * Price in micros per product id, as ProductDetails reports it; for example, 1.99 in the store
     * currency is stored as 1990000.
     */
    private final ObjectMap<String, Long> priceMap = new ObjectMap<String, Long>();
    /**
     * Currency code per product id, filled in step with priceMap.
     */
    private final ObjectMap<String, String> currencyMap = new ObjectMap<String, String>();
    private IapCallback callback;

    public BillingManager(final RootStage rootStage, final IapManagerImpl iapManager) {
        this.rootStage = rootStage;
        this.iapManager = iapManager;
    }

    /**
     * req is not inspected here, because AndroidLauncher routes only results whose code equals
     * BillingConfig.REQUEST_CODE. Any result code other than RESULT_OK, including the user backing
     * out, is reported as a cancel.
     */
    public void onResult(int req, int res, Intent intent) {
        if (callback == null) {
            Logger.debug("buy...error/callback is null");
            return;
        }
        if (res == Activity.RESULT_OK) {
            Logger.debug("buy...scuccess");
            verifyAndSendServerAndConsume(intent.getStringExtra("INAPP_PURCHASE_DATA"),
                    intent.getStringExtra("INAPP_DATA_SIGNATURE"), true, callback);
        } else {
            Logger.debug("buy...cancel");
            callback.onCancel();
        }
    }

    /**
     * Returns true only when the JSON parses, the signature verifies and consume succeeds. Each
     * failure becomes a BillingException, so the single catch logs it. When showError is set, that
     * catch also reports code 7 with whatever productId was parsed so far.
     */
    private boolean verifyAndSendServerAndConsume(final String json, final String sign, final boolean showError, final IapCallback callback) {
        Logger.debug("JSON='" + json + "'");
        Logger.debug("SIGN='" + sign + "'");
        // Starts empty so the failure path still has an id to report when json is null or cannot
        // be parsed.
        String productId = "";
        try {
            if (json == null) {
                Logger.debug("INAPP_PURCHASE_DATA is null");
                throw new BillingException();
            }
            final String token;
            try {
                final JSONObject jo = new JSONObject(json);
                productId = jo.getString("productId");
                token = jo.getString("purchaseToken");
            } catch (JSONException e) {
                Logger.debug("json parse error");
                throw new BillingException(e);
            }
            Logger.debug(String.format("productId=%s/token=%s", productId, token));
            if (!BillingSecurity.verifyPurchase(json, sign)) {
                Logger.debug("verify error");
                throw new BillingException();
            } else {
                Logger.debug("verify success");
                // The receipt is saved before consume and sendReceipt, and the Receipt returned
                // here is what sendReceipt receives.
                final Receipt receipt = iapManager.saveReceipt(productId, sign, json);

                if (!consume(productId, token)) {
                    throw new BillingException();
                }

                trackPurchaseEvent(productId);
                // On success this method does not call the callback itself; the callback goes to
                // sendReceipt together with the receipt.
                iapManager.sendReceipt(receipt, callback);
            }
        } catch (BillingException e) {
            Logger.debug("verifyAndSendServerAndConsume failure:", e);
            if (showError) {
                callback.onFailure(productId, 7);
            }
            return false;
        }
        return true;
    }

    private boolean consume(String productId, String token) {
        return true;
    }


    private void trackPurchaseEvent(final String productId) {
    }

    /**
     * Prices come only from productDetails, and each entry needs one-time purchase offer details.
     * If those are null, the exception is caught below and becomes onFailure, after earlier
     * products have already been put into the maps.
     */
    public void queryAllProductsUseProductDetails(final Array<String> allItemIdArray, List<ProductDetails> productDetails, final QueryCallback callback) {
        Logger.debug("queryAllProductsUseProductDetails start");
        final Bundle querySkus = new Bundle();
        final ArrayList<String> itemIdList = new ArrayList<String>(allItemIdArray.size);
        for (String id : allItemIdArray) {
            itemIdList.add(id);
        }
        querySkus.putStringArrayList("ITEM_ID_LIST", itemIdList);
        try {
            // Product id to the store's formatted display price, which is what the QueryCallback
            // receives.
            final ObjectMap<String, String> result = new ObjectMap<String, String>();
            {
                Logger.debug("success get item price");
                Logger.debug("queryAllProductsUseProductDetails set start");
                for (ProductDetails product : productDetails) {
                    final String productId = product.getProductId();
                    final long price = product.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
                    priceMap.put(productId, price);
                    currencyMap.put(productId, product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
                    result.put(product.getProductId(), product.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    Logger.debug("queryAllProductsUseProductDetails priceMap add {" + productId + ", " + price + "}, currencyMap add {" + productId + ", " + product.getOneTimePurchaseOfferDetails().getPriceCurrencyCode() + "}");
                }
                Logger.debug("queryAllProductsUseProductDetails set end");
                // onResult runs inside the try, so an exception thrown by the callback itself also
                // leads to onFailure.
                callback.onResult(result);
            }
        } catch (final Exception e) {
            Logger.debug("failure get item price/" + e.getMessage());
            callback.onFailure();
        }
        Logger.debug("queryAllProductsUseProductDetails end");
    }

    /**
     * Accepts any Number stored under RESPONSE_CODE and narrows it to int; any other type throws a
     * RuntimeException.
     */
    private int getResponseCodeFromBundle(final Bundle bundle) {
        final Object code = bundle.get("RESPONSE_CODE");
        if (!(code instanceof Number)) {
            throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
        }
        return ((Number) code).intValue();
    }

    /**
     * Checked exception thrown only inside verifyAndSendServerAndConsume, to jump to its single
     * failure handler.
     */
    private class BillingException extends Exception {
        private static final long serialVersionUID = 1L;

        public BillingException() {
            super();
        }

        public BillingException(Exception e) {
            super(e);
        }
    }
}
