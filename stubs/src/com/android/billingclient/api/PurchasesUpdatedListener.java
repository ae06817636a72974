/*
 * Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of Google Play Billing
 * Library 1.x: told the outcome of each purchase flow.
 */
package com.android.billingclient.api;

import androidx.annotation.Nullable;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases);
}
