/*
 * Stand-in for com.google.android.gms.ads.AdRequest of the Google Mobile Ads SDK
 * (play-services-ads): a request for an ad, built with AdRequest.Builder. The app sets no
 * targeting, so the stand-in request carries nothing.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
