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

public class BillingManager implements com.android.billingclient.api.g_2 {

    private boolean connected;
    private PurchaseListener listener;
    private com.android.billingclient.api.c purchaseListener;
    private Activity activity;
    private final ApiService repository;
    private com.android.billingclient.api.b billingClient;
    private int billingResponseCode;

    public BillingManager(Activity activity, ApiService repository) {
        Log.d("BillingManager", "Creating Billing client.");
        this.activity = activity;
        if (activity instanceof PurchaseListener) {
            listener = (PurchaseListener) activity;
        }
        this.repository = repository;
        com.android.billingclient.api.b.b_2 builder = com.android.billingclient.api.b.e(activity);
        builder.b(this);
        billingClient = builder.a();
    }

    public void destroy() {
        if (billingClient != null && billingClient.c()) {
            billingClient.a();
            billingClient = null;
        }
        listener = null;
        purchaseListener = null;
        activity = null;
    }

    public void launchPurchaseFlow(final com.android.billingclient.api.h_2 skuDetails, final String accountId) {
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                Log.d("BillingManager", "Launching in-app purchase flow.");
                com.android.billingclient.api.d.b builder = com.android.billingclient.api.d.p();
                builder.c(skuDetails);
                builder.b(accountId);
                com.android.billingclient.api.d flowParams = builder.a();
                billingClient.d(activity, flowParams);
            }
        };
        runWhenConnected(purchaseFlowRequest);
    }

    /**
     * Handler to billing updates
     */
    @Override
    public void a(final int responseCode, final List<com.android.billingclient.api.f> purchases) {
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

    public void queryPurchases2() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                com.android.billingclient.api.f.a purchasesResult = billingClient.f("inapp");

                if (areSubscriptionsSupported()) {
                    com.android.billingclient.api.f.a subscriptionResult = billingClient.f("subs");
                    if (subscriptionResult.b() == 0) {
                        purchasesResult.a().addAll(subscriptionResult.a());
                    } else {
                        Log.e("BillingManager", "Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.b() == 0) {
                    Log.i("BillingManager", "Skipped subscription purchases query since they are not supported");
                } else {
                    Log.w("BillingManager", "queryPurchases() got an error response code: " + purchasesResult.b());
                }
                handleQueryResult(purchasesResult);
            }
        };

        runWhenConnected(queryToExecute);
    }

    public void querySkuDetails(final String skuType, final List<String> skuList,
                                final com.android.billingclient.api.j_2 listener) {
        Runnable skuDetailsRequest = new Runnable() {
            @Override
            public void run() {
                com.android.billingclient.api.i_2.b params =
                        com.android.billingclient.api.i_2.e();
                params.b(skuList);
                params.c(skuType);
                billingClient.g(params.a(), listener);
            }
        };
        runWhenConnected(skuDetailsRequest);
    }

    public void setPurchaseListener(com.android.billingclient.api.c listener) {
        this.purchaseListener = listener;
    }

    private boolean areSubscriptionsSupported() {
        final int responseCode = billingClient.b("subscriptions");
        if (responseCode != 0) {
            Log.w("BillingManager", "areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == 0;
    }

    private void notifyPurchasesLoaded(List<com.android.billingclient.api.f> purchases) {
        if (NetworkUtils.isConnected(MyApplication.getInstance())) {
            // if there is internet connection verify purchases
            verifySubscriptionPurchases(purchases);
        }
        if (listener != null) {
            listener.onPurchasesUpdated2(purchases);
        }
    }

    private void runWhenConnected(final Runnable executeWhenFinished) {
        if (connected) {
            executeWhenFinished.run();
        } else {
            // Start a connection if it doesn't exist yet
            startConnection(executeWhenFinished);
        }
    }

    private void handleQueryResult(final com.android.billingclient.api.f.a purchasesResult) {
        if (billingClient == null || purchasesResult.b() != 0) {
            Log.w("BillingManager", "Billing client was null or result code (" + purchasesResult.b()
                    + ") was bad - quitting");
            return;
        }

        Log.d("BillingManager", "Query inventory was successful.");
        a(0, purchasesResult.a());
    }

    private void startConnection(final Runnable executeOnSuccess) {
        billingClient.h(new com.android.billingclient.api.c() {
            @Override
            public void a(final int billingResponseCode) {
                if (purchaseListener != null) {
                    purchaseListener.a(billingResponseCode);
                }
                if (billingResponseCode == 0) {
                    connected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }
                BillingManager.this.billingResponseCode = billingResponseCode;
            }

            @Override
            public void b() {
                if (purchaseListener != null) {
                    purchaseListener.b();
                }
                connected = false;
            }
        });
    }

    private void verifySubscriptionPurchases(final List<com.android.billingclient.api.f> purchases) {
        final List<com.android.billingclient.api.f> validPurchases = new ArrayList<>();
        final List<com.android.billingclient.api.f> invalidPurchases = new ArrayList<>();

        final int purchaseCount = purchases.size();
        final int[] purchaseQueryResultCount = {0};

        for (final com.android.billingclient.api.f purchase : purchases) {
            switch (purchase.e()) {
                case "adv_remove_sub_1m":
                case "adv_remove_sub_3m":
                case "adv_remove_sub_6m":
                case "adv_remove_sub_12m":
                case "adv_remove_sub_test1":
                    repository.verifyPurchaseSub(new PurchasePost(purchase.e(), purchase.c()))
                            .L0(new p.f<SubscriptionResponse>() {
                                @Override
                                public void a(p.d<SubscriptionResponse> call, p.t<SubscriptionResponse> response) {
                                    if (response.e()) {
                                        if (response.a() != null) {
                                            Date expiryDate = new Date(response.a().getExpiryTimeMillis());
                                            // check for subscription expiration date
                                            if (expiryDate.after(new Date())) {
                                                validPurchases.add(purchase);
                                            } else {
                                                invalidPurchases.add(purchase);
                                            }
                                        } else {
                                            invalidPurchases.add(purchase);
                                        }
                                    } else {
                                        ResponseError error = null;
                                        try {
                                            if (response.d() != null) {
                                                error = new Gson().fromJson(response.d().p(), ResponseError.class);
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
                                public void b(p.d<SubscriptionResponse> call, Throwable t) {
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
                    repository.verifyPurchaseProd(new PurchasePost(purchase.e(), purchase.c()))
                            .L0(new p.f<Object>() {
                                @Override
                                public void a(p.d<Object> call, p.t<Object> response) {
                                    if (response.e()) {
                                        if (response.a() != null) {
                                            validPurchases.add(purchase);
                                        }
                                    } else {
                                        ResponseError error = null;
                                        try {
                                            if (response.d() != null) {
                                                error = new Gson().fromJson(response.d().p(), ResponseError.class);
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
                                public void b(p.d<Object> call, Throwable t) {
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

    public interface PurchaseListener {
        void onPurchasesUpdated2(List<com.android.billingclient.api.f> purchases);

        void onPurchaseQueryResult(List<com.android.billingclient.api.f> invalidPurchases);
    }

}
