/*
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor of the Google Maps Android SDK
 * (play-services-maps): the picture of a marker, made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The stand-in's own read-back: the picture this descriptor holds. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
