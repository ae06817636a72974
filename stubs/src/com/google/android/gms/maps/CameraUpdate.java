/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android SDK
 * (play-services-maps): a camera move made by CameraUpdateFactory, either to a point at a zoom or
 * to fit a LatLngBounds with some edge padding. It keeps what it is given; GoogleMap reports a
 * move to bounds as one to their centre.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int boundsPadding;

    CameraUpdate(LatLng target, float zoom) {
        this(target, zoom, null, 0);
    }

    CameraUpdate(LatLngBounds bounds, int padding) {
        this(null, 0f, bounds, padding);
    }

    private CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int boundsPadding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.boundsPadding = boundsPadding;
    }
}
