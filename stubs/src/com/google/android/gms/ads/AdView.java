/*
 * Stand-in for com.google.android.gms.ads.AdView of the Google Mobile Ads SDK
 * (play-services-ads), which needs Google Play services and the ad network: loading puts a plain
 * placeholder banner (a coloured "Ad" label, 50 dp high like the SDK's BANNER size) into the view
 * and reports onAdLoaded to the listener on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdView extends FrameLayout {
    private static final int BANNER_HEIGHT_DP = 50;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads with no ad size or ad unit id set, whereas the SDK's AdView throws
     * IllegalStateException when loadAd is called without them.
     */
    public void loadAd(AdRequest adRequest) {
        TextView banner = new TextView(getContext());
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
        removeAllViews();
        addView(banner, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // The listener is read when the load is reported, as in the SDK, so one set after
        // loadAd is still told.
        mainHandler.post(() -> {
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
