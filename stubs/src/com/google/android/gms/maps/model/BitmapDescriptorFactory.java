/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory of the Google Maps
 * Android SDK (play-services-maps): only fromBitmap, which the app calls.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        // This works before any map exists, unlike the SDK, which throws until Maps is
        // initialised.
        return new BitmapDescriptor(image);
    }
}
