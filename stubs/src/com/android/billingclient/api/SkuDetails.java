/*
 * Stand-in for com.android.billingclient.api.SkuDetails of Google Play Billing Library 1.x: a
 * product with its price, made only by a test (the stand-in store lists none by itself).
 */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Takes each field directly, unlike the library's SkuDetails, whose constructor parses them
     * from a JSON string.
     */
    public SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    /** "inapp" or BillingClient.SkuType.SUBS. */
    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
