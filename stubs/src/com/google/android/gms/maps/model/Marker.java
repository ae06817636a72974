/*
 * Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps Android SDK
 * (play-services-maps): a marker that GoogleMap.addMarker placed, with its position, icon and tag.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    /**
     * Fixed here, while the SDK's Marker can be moved with setPosition.
     */
    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    /** The stand-in's own read-back: the icon given in the MarkerOptions (null for the default). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
