// Stand-in for the Google Play billing library (not served; billing service, not rebuilt): every product is offered
// at one plain price, as no store catalogue is here.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offer = new OneTimePurchaseOfferDetails();

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offer;
    }

    @Override
    public String toString() {
        return "ProductDetails{productId=" + productId + "}";
    }

    public static final class OneTimePurchaseOfferDetails {
        public long getPriceAmountMicros() {
            return 120_000_000L;
        }

        public String getPriceCurrencyCode() {
            return "JPY";
        }

        public String getFormattedPrice() {
            return "¥120";
        }

        public String zza() {
            return "";
        }
    }
}
