/*
 * Stand-in for com.google.android.gms.ads.AdListener of the Google Mobile Ads SDK
 * (play-services-ads), which needs Google Play services: the ad events a banner reports. Like the
 * SDK's, every event does nothing unless overridden. Only onAdLoaded, which the app uses.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    /** Called on the main thread when the banner has loaded an ad. */
    public void onAdLoaded() {
    }
}
