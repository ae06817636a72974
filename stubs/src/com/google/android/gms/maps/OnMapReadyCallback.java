/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback of the Google Maps Android SDK
 * (play-services-maps): told on the main thread when the GoogleMap asked for is ready.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
