/*
 * Stand-in for com.google.android.gms.maps.model.CameraPosition of the Google Maps Android SDK
 * (play-services-maps): where the camera of a GoogleMap points, and at which zoom.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    /**
     * No tilt or bearing here, unlike the SDK's CameraPosition.
     */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
