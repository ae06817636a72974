/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), whose client
 * talks to the Play Store app, which no machine here has. It answers unpaid: no purchases, no
 * products, and every purchase flow ends cancelled by the user. Only a test's own call to the
 * static test hooks below (setTestPurchases, setTestSkuDetails) makes purchases or products
 * exist. Only the members the app calls, under their real names.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    /** Response codes of the 1.x API. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    // What a test has set; empty (unpaid) unless a test's own call fills it.
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private static BillingFlowParams lastBillingFlowParams;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(@NonNull Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            // Neither the context given to newBuilder nor a missing listener is checked here,
            // unlike Play Billing Library 1.x, whose build() throws IllegalArgumentException for
            // either.
            return new BillingClient(listener);
        }
    }

    /** Connects to the (absent) store service; setup reports OK on the main looper. */
    public void startConnection(@NonNull final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void endConnection() {
        ready = false;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isReady() {
        return ready;
    }

    public int isFeatureSupported(String feature) {
        // Readiness is checked neither here nor in queryPurchases; the library answers
        // SERVICE_DISCONNECTED from both until a connection is set up.
        if (FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return BillingResponse.OK;
        }
        return BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /** The owned purchases of the given type: none, unless a test set some. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> set = testPurchases.get(skuType);
        List<Purchase> owned = set == null ? new ArrayList<Purchase>() : new ArrayList<>(set);
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    /** The products of the params' type and skus that the store knows: none, unless a test set some. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : testSkuDetails) {
            if (details.getType().equals(params.getSkuType())
                    && params.getSkusList().contains(details.getSku())) {
                found.add(details);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(BillingResponse.OK, found);
            }
        });
    }

    /**
     * Starts the purchase flow. No store UI exists here: the flow ends as cancelled by the user,
     * reported to the PurchasesUpdatedListener on the main looper.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        lastBillingFlowParams = params;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            }
        });
        return BillingResponse.OK;
    }

    // ---- Test hooks: the only way a purchase or a product comes to exist. ----

    /** Test hook: the purchases that queryPurchases(skuType) answers from now on. */
    public static void setTestPurchases(String skuType, List<Purchase> purchases) {
        testPurchases.put(skuType, purchases);
    }

    /** Test hook: the products that querySkuDetailsAsync answers from (filtered by type and skus). */
    public static void setTestSkuDetails(List<SkuDetails> skuDetails) {
        testSkuDetails.clear();
        testSkuDetails.addAll(skuDetails);
    }

    /** Test hook: the params of the last launchBillingFlow call, or null. */
    @Nullable
    public static BillingFlowParams getLastBillingFlowParams() {
        return lastBillingFlowParams;
    }

    /** Test hook: back to unpaid: no purchases, no products, no recorded flow. */
    public static void resetTestState() {
        testPurchases.clear();
        testSkuDetails.clear();
        lastBillingFlowParams = null;
    }
}
