/*
 * Stand-in for com.android.billingclient.api.BillingFlowParams of Google Play Billing Library
 * 1.x: the product (and the subscription it replaces) of a purchase flow.
 */
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;
    private String oldSku;

    private BillingFlowParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public String getSku() {
        return skuDetails == null ? null : skuDetails.getSku();
    }

    public String getOldSku() {
        return oldSku;
    }

    /**
     * Sets only skuDetails and oldSku; the library's 1.x builder also takes a proration mode,
     * among other options.
     */
    public static class Builder {
        private SkuDetails skuDetails;
        private String oldSku;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            this.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            BillingFlowParams params = new BillingFlowParams();
            params.skuDetails = skuDetails;
            params.oldSku = oldSku;
            return params;
        }
    }
}
