/*
 * Stand-in for com.android.billingclient.api.Purchase of Google Play Billing Library 1.x: a
 * purchase that only a test makes (the stand-in BillingClient never invents one).
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public class Purchase {
    private final String sku;
    private final String purchaseToken;

    /**
     * Takes the sku and token directly, unlike the library's Purchase, whose constructor parses
     * the purchase JSON and its signature.
     */
    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /** The answer of BillingClient.queryPurchases: a response code and the owned purchases. */
    public static class PurchasesResult {
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, @Nullable List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        @Nullable
        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
