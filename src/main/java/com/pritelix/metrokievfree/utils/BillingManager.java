/*
 * Wraps the Play Billing client for one activity: it connects lazily, launches purchases, queries
 * owned in-app and subscription purchases, and checks known SKUs with the app's server through
 * ApiService. Every public request is wrapped in a Runnable and passed to runWhenConnected, which
 * runs it at once or after a successful connection setup. Purchases from the purchase flow or from
 * a query pass through onPurchasesUpdated to notifyPurchasesLoaded. That method hands them to the
 * activity and, when online, starts server verification, whose rejected purchases come back
 * through PurchaseListener.onPurchaseQueryResult. Call destroy when the activity goes away.
 */
package com.pritelix.metrokievfree.utils;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.pritelix.metrokievfree.MyApplication;
import com.pritelix.metrokievfree.download.ApiService;
import com.pritelix.metrokievfree.download.PurchasePost;
import com.pritelix.metrokievfree.download.ResponseError;
import com.pritelix.metrokievfree.download.SubscriptionResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingManager implements com.android.billingclient.api.PurchasesUpdatedListener {

    /**
     * Set by the connection callbacks; true only between a setup result of 0 and a disconnect.
     */
    private boolean connected;
    /**
     * Holds the activity itself when it implements PurchaseListener; otherwise it stays null and
     * purchase results are not reported.
     */
    private PurchaseListener listener;
    /**
     * Optional observer told about every connection setup result and every disconnect.
     */
    private com.android.billingclient.api.BillingClientStateListener purchaseListener;
    private Activity activity;
    private final ApiService repository;
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * Last setup response code seen by the connection callback.
     */
    private int billingResponseCode;

    /**
     * The client is built here but not connected; the first request sent through runWhenConnected
     * opens the connection.
     */
    public BillingManager(Activity activity, ApiService repository) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        if (activity instanceof PurchaseListener) {
            listener = (PurchaseListener) activity;
        }
        this.repository = repository;
        com.android.billingclient.api.BillingClient.Builder builder = com.android.billingclient.api.BillingClient.newBuilder(activity);
        builder.setListener(this);
        billingClient = builder.build();
    }

    /**
     * Ends the connection only when the client is ready, but always drops the activity and both
     * listeners so later results are not delivered to them.
     */
    public void destroy() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        listener = null;
        purchaseListener = null;
        activity = null;
    }

    /**
     * Opens the purchase screen for skuDetails once connected, passing accountId to the builder as
     * the old SKU. The outcome arrives later through onPurchasesUpdated, not from this method.
     */
    public void launchPurchaseFlow(final com.android.billingclient.api.SkuDetails skuDetails, final String accountId) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d("BillingManager", "Launching in-app purchase flow.");
                com.android.billingclient.api.BillingFlowParams.Builder builder = com.android.billingclient.api.BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                builder.setOldSku(accountId);
                com.android.billingclient.api.BillingFlowParams flowParams = builder.build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        };
        runWhenConnected(purchaseFlowRequest);
    }

    /**
     * Handler to billing updates
     */
    @Override
    public void onPurchasesUpdated(final int responseCode, final List<com.android.billingclient.api.Purchase> purchases) {
        // Codes follow the billing library: 0 is success, 1 is user cancelled and 7 is item
        // already owned. Only a success with a non-null list moves on to notification; every other
        // code is only logged.
        if (responseCode == 0) {
            if (purchases != null) {
                notifyPurchasesLoaded(purchases);
            }
        } else if (responseCode == 1) {
            Log.i("BillingManager", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else if (responseCode == 7) {
            Log.i("BillingManager", "onPurchasesUpdated() - item already owned");
        } else {
            Log.w("BillingManager", "onPurchasesUpdated() got unknown resultCode: " + responseCode);
        }
    }

    /**
     * Builds one list of owned in-app purchases and, when the device supports them, subscriptions,
     * then passes it to handleQueryResult.
     */
    public void queryPurchases2() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                com.android.billingclient.api.Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");

                // When subscriptions are unsupported, the in-app code is checked here only for
                // logging; handleQueryResult makes the actual decision on it.
                if (areSubscriptionsSupported()) {
                    com.android.billingclient.api.Purchase.PurchasesResult subscriptionResult = billingClient.queryPurchases("subs");
                    if (subscriptionResult.getResponseCode() == 0) {
                        // Subscriptions are appended to the in-app result's own list, so the
                        // in-app response code later decides whether the merged list is used. If
                        // the subscription query fails, in-app purchases are still reported alone.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == 0) {
                    Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }
                handleQueryResult(purchasesResult);
            }
        };

        runWhenConnected(queryToExecute);
    }

    /**
     * Runs an asynchronous SKU details lookup after connecting; the caller's listener receives the
     * results directly from the billing client.
     */
    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final com.android.billingclient.api.SkuDetailsResponseListener listener) {
        Runnable skuDetailsRequest = new Runnable() {
            @Override
            public void run() {
                com.android.billingclient.api.SkuDetailsParams.Builder params =
                        com.android.billingclient.api.SkuDetailsParams.newBuilder();
                params.setSkusList(skuList);
                params.setType(skuType);
                billingClient.querySkuDetailsAsync(params.build(), listener);
            }
        };
        runWhenConnected(skuDetailsRequest);
    }

    public void setPurchaseListener(com.android.billingclient.api.BillingClientStateListener listener) {
        this.purchaseListener = listener;
    }

    /**
     * Response code 0 means the "subscriptions" feature is available; any other code is logged and
     * treated as unsupported.
     */
    private boolean areSubscriptionsSupported() {
        final int responseCode = billingClient.isFeatureSupported("subscriptions");
        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    /**
     * Verification starts only when the application context reports a connection. The listener
     * then gets the full, unverified list in every case, so onPurchasesUpdated2 can arrive before
     * any onPurchaseQueryResult.
     */
    private void notifyPurchasesLoaded(List<com.android.billingclient.api.Purchase> purchases) {
        if (NetworkUtils.isConnected(MyApplication.getInstance())) {
            // if there is internet connection verify purchases
            verifySubscriptionPurchases(purchases);
        }
        if (listener != null) {
            listener.onPurchasesUpdated2(purchases);
        }
    }

    /**
     * Each request made while disconnected starts its own connection attempt. The request runs
     * only if that setup returns 0; otherwise it is dropped.
     */
    private void runWhenConnected(final Runnable executeWhenFinished) {
        if (connected) {
            executeWhenFinished.run();
        } else {
            // Start a connection if it doesn't exist yet
            startConnection(executeWhenFinished);
        }
    }

    /**
     * Stops if destroy has already cleared the client or if the in-app query failed. A failed
     * in-app query also discards any subscriptions appended to its list.
     */
    private void handleQueryResult(final com.android.billingclient.api.Purchase.PurchasesResult purchasesResult) {
        if (billingClient == null || purchasesResult.getResponseCode() != 0) {
            Log.w("BillingManager", "Billing client was null or result code (" + purchasesResult.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        Log.d("BillingManager", "Query inventory was successful.");
        // Sends query results down the same path as live purchase updates, using the success code,
        // so both end in notifyPurchasesLoaded.
        onPurchasesUpdated(0, purchasesResult.getPurchasesList());
    }

    /**
     * The observer hears the setup result before the pending request runs. A disconnect clears
     * connected, so the next request reconnects.
     */
    private void startConnection(final Runnable executeOnSuccess) {
        billingClient.startConnection(new com.android.billingclient.api.BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(final int billingResponseCode) {
                if (purchaseListener != null) {
                    purchaseListener.onBillingSetupFinished(billingResponseCode);
                }
                if (billingResponseCode == 0) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                // Stored only after the pending request has already run.
                BillingManager.this.billingResponseCode = billingResponseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                if (purchaseListener != null) {
                    purchaseListener.onBillingServiceDisconnected();
                }
                connected = false;
            }
        });
    }

    /**
     * Sends each purchase with a listed SKU to the server and sorts it by the reply. Subscription
     * SKUs go to verifyPurchaseSub and are valid only when the returned expiry is later than now:
     * an expiry one day ahead is valid, one an hour ago is invalid. The product SKU goes to
     * verifyPurchaseProd and is valid when a body comes back.
     */
    private void verifySubscriptionPurchases(final List<com.android.billingclient.api.Purchase> purchases) {
        final List<com.android.billingclient.api.Purchase> validPurchases = new ArrayList<>();
        final List<com.android.billingclient.api.Purchase> invalidPurchases = new ArrayList<>();

        final int purchaseCount = purchases.size();
        // A one-element array lets all the anonymous callbacks increment one shared counter, since
        // captured locals must be effectively final.
        final int[] purchaseQueryResultCount = {0};

        // purchaseCount is the size of the whole list, so the listener is called only when that
        // many callbacks have arrived. A purchase whose SKU matches no case sends no request and
        // produces no callback.
        for (final com.android.billingclient.api.Purchase purchase : purchases) {
            switch (purchase.getSku()) {
                case "adv_remove_sub_1m":
                case "adv_remove_sub_3m":
                case "adv_remove_sub_6m":
                case "adv_remove_sub_12m":
                case "adv_remove_sub_test1":
                    repository.verifyPurchaseSub(new PurchasePost(purchase.getSku(), purchase.getPurchaseToken()))
                            .enqueue(new retrofit2.Callback<SubscriptionResponse>() {
                                @Override
                                public void onResponse(retrofit2.Call<SubscriptionResponse> call, retrofit2.Response<SubscriptionResponse> response) {
                                    if (response.isSuccessful()) {
                                        if (response.body() != null) {
                                            // Expiry is read as epoch milliseconds and compared
                                            // with the device clock.
                                            Date expiryDate = new Date(response.body().getExpiryTimeMillis());
                                            // check for subscription expiration date
                                            if (expiryDate.after(new Date())) {
                                                validPurchases.add(purchase);
                                            } else {
                                                invalidPurchases.add(purchase);
                                            }
                                        } else {
                                            // A successful reply without a body counts as invalid.
                                            invalidPurchases.add(purchase);
                                        }
                                    } else {
                                        // An error reply counts as invalid only when its body
                                        // parses to a ResponseError; a reply with no error body
                                        // lands in neither list.
                                        ResponseError error = null;
                                        try {
                                            if (response.errorBody() != null) {
                                                error = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
                                            }
                                            if (error != null) {
                                                invalidPurchases.add(purchase);
                                            }
                                        } catch (IOException e1) {
                                            // An error body that cannot be read counts as invalid.
                                            invalidPurchases.add(purchase);
                                            e1.printStackTrace();
                                        }
                                    }
                                    // Every reply is counted, whatever its outcome, so the total
                                    // can reach purchaseCount.
                                    purchaseQueryResultCount[0]++;
                                    if (purchaseQueryResultCount[0] == purchaseCount) {
                                        if (listener != null) {
                                            listener.onPurchaseQueryResult(invalidPurchases);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(retrofit2.Call<SubscriptionResponse> call, Throwable t) {
                                    // A network failure only advances the counter; the purchase
                                    // goes into neither list.
                                    Log.e("BillingManager", "onFailure: ");
                                    purchaseQueryResultCount[0]++;
                                    if (purchaseQueryResultCount[0] == purchaseCount) {
                                        if (listener != null) {
                                            listener.onPurchaseQueryResult(invalidPurchases);
                                        }
                                    }
                                }
                            });
                    break;

                /*
                 * Here we also verify non subscription purchase on remote server.
                 * */

                case "adv_remove_test1":
                    repository.verifyPurchaseProd(new PurchasePost(purchase.getSku(), purchase.getPurchaseToken()))
                            .enqueue(new retrofit2.Callback<Object>() {
                                @Override
                                public void onResponse(retrofit2.Call<Object> call, retrofit2.Response<Object> response) {
                                    if (response.isSuccessful()) {
                                        // Any non-null body marks the product valid; its content
                                        // is not inspected.
                                        if (response.body() != null) {
                                            validPurchases.add(purchase);
                                        }
                                    } else {
                                        ResponseError error = null;
                                        try {
                                            if (response.errorBody() != null) {
                                                error = new Gson().fromJson(response.errorBody().string(), ResponseError.class);
                                            }
                                            if (error != null) {
                                                invalidPurchases.add(purchase);
                                            }
                                        } catch (IOException e1) {
                                            invalidPurchases.add(purchase);
                                            e1.printStackTrace();
                                        }
                                    }
                                    purchaseQueryResultCount[0]++;
                                    if (purchaseQueryResultCount[0] == purchaseCount) {
                                        if (listener != null) {
                                            listener.onPurchaseQueryResult(invalidPurchases);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(retrofit2.Call<Object> call, Throwable t) {
                                    // Product check failures are counted but not logged.
                                    purchaseQueryResultCount[0]++;
                                    if (purchaseQueryResultCount[0] == purchaseCount) {
                                        if (listener != null) {
                                            listener.onPurchaseQueryResult(invalidPurchases);
                                        }
                                    }
                                }
                            });
                    break;
            }
        }
    }

    /**
     * Callbacks that BillingManager makes on an activity implementing this interface.
     */
    public interface PurchaseListener {
        /**
         * Receives every purchase list from a successful update or query, before verification
         * finishes.
         */
        void onPurchasesUpdated2(List<com.android.billingclient.api.Purchase> purchases);

        /**
         * Receives the purchases the server rejected, once the verification callback count reaches
         * the list size.
         */
        void onPurchaseQueryResult(List<com.android.billingclient.api.Purchase> invalidPurchases);
    }

}
