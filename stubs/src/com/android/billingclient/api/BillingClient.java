/*
 * Stand-in for Google Play Billing Library 1.x (com.android.billingclient:billing), whose client
 * talks to the Play Store app, which no machine here has. It answers unpaid: no purchases, no
 * products, and every purchase flow ends cancelled by the user. Only a test's own call to the
 * static test hooks below (setTestPurchases, setTestSkuDetails, setTestBillingFlowResult) makes
 * purchases or products exist. Only the members the app calls, under their real names.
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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BillingClient {

    /** Response codes of the 1.x API. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String SUBSCRIPTIONS_UPDATE = "subscriptionsUpdate";
    }

    // What a test has set; empty (unpaid) unless a test's own call fills it.
    private static final Map<String, List<Purchase>> testPurchases = new HashMap<>();
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private static int testFlowResponseCode = BillingResponse.USER_CANCELED;
    private static List<Purchase> testFlowPurchases = null;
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
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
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
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        if (FeatureType.SUBSCRIPTIONS.equals(feature) || FeatureType.SUBSCRIPTIONS_UPDATE.equals(feature)) {
            return BillingResponse.OK;
        }
        return BillingResponse.FEATURE_NOT_SUPPORTED;
    }

    /** The owned purchases of the given type: none, unless a test set some. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        if (!SkuType.INAPP.equals(skuType) && !SkuType.SUBS.equals(skuType)) {
            return new Purchase.PurchasesResult(BillingResponse.DEVELOPER_ERROR, null);
        }
        List<Purchase> owned;
        synchronized (testPurchases) {
            List<Purchase> set = testPurchases.get(skuType);
            owned = set == null ? new ArrayList<Purchase>() : new ArrayList<>(set);
        }
        return new Purchase.PurchasesResult(BillingResponse.OK, owned);
    }

    /** The products of the params' type and skus that the store knows: none, unless a test set some. */
    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null);
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (testSkuDetails) {
            for (SkuDetails details : testSkuDetails) {
                if (details.getType().equals(params.getSkuType())
                        && params.getSkusList().contains(details.getSku())) {
                    found.add(details);
                }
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
     * reported to the PurchasesUpdatedListener on the main looper, unless a test set another result.
     */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final int responseCode;
        final List<Purchase> purchases;
        synchronized (testPurchases) {
            lastBillingFlowParams = params;
            responseCode = testFlowResponseCode;
            purchases = testFlowPurchases == null ? null : new ArrayList<>(testFlowPurchases);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(responseCode, purchases);
            }
        });
        return BillingResponse.OK;
    }

    // ---- Test hooks: the only way a purchase or a product comes to exist. ----

    /** Test hook: the purchases that queryPurchases(skuType) answers from now on. */
    public static void setTestPurchases(String skuType, @Nullable List<Purchase> purchases) {
        synchronized (testPurchases) {
            if (purchases == null) {
                testPurchases.remove(skuType);
            } else {
                testPurchases.put(skuType, new ArrayList<>(purchases));
            }
        }
    }

    /** Test hook: the products that querySkuDetailsAsync answers from (filtered by type and skus). */
    public static void setTestSkuDetails(@Nullable List<SkuDetails> skuDetails) {
        synchronized (testSkuDetails) {
            testSkuDetails.clear();
            if (skuDetails != null) {
                testSkuDetails.addAll(skuDetails);
            }
        }
    }

    /** Test hook: what the next purchase flows report to the PurchasesUpdatedListener. */
    public static void setTestBillingFlowResult(int responseCode, @Nullable List<Purchase> purchases) {
        synchronized (testPurchases) {
            testFlowResponseCode = responseCode;
            testFlowPurchases = purchases == null ? null : new ArrayList<>(purchases);
        }
    }

    /** Test hook: the params of the last launchBillingFlow call, or null. */
    @Nullable
    public static BillingFlowParams getLastBillingFlowParams() {
        synchronized (testPurchases) {
            return lastBillingFlowParams;
        }
    }

    /** Test hook: back to unpaid: no purchases, no products, cancelled flows, no recorded flow. */
    public static void resetTestState() {
        synchronized (testPurchases) {
            testPurchases.clear();
            testFlowResponseCode = BillingResponse.USER_CANCELED;
            testFlowPurchases = null;
            lastBillingFlowParams = null;
        }
        setTestSkuDetails(Collections.<SkuDetails>emptyList());
    }
}
