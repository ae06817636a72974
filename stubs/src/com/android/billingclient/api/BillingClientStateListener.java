/*
 * Stand-in for com.android.billingclient.api.BillingClientStateListener of Google Play Billing
 * Library 1.x: told when the billing connection is set up or lost.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(int responseCode);

    void onBillingServiceDisconnected();
}
