/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android SDK
 * (play-services-maps), which needs Google Play services. It draws no tiles: it keeps what it is
 * told (camera, markers, padding, style) so a run can read it back, reports the map loaded on the
 * main looper, and hands marker clicks (clickMarker, as a tap would) to the click listener.
 * Only the members the app calls, plus the read-back getters named below.
 */
package com.google.android.gms.maps;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed. */
        boolean onMarkerClick(Marker marker);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final Rect padding = new Rect();
    private CameraPosition cameraPosition;
    private MapStyleOptions mapStyle;
    private OnMarkerClickListener markerClickListener;

    /** Made by the fragment that shows the map. */
    public GoogleMap() {
    }

    public void moveCamera(CameraUpdate update) {
        // A bounds move lands on the box's centre with zoom 0, and its padding is never read; the
        // SDK instead picks the zoom that fits the bounds inside that padding.
        cameraPosition = new CameraPosition(
                update.bounds == null ? update.target : update.bounds.getCenter(), update.zoom);
    }

    /** The stand-in does not animate: the camera is at the new place at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The stand-in's own read-back: the markers added so far, in order. */
    public List<Marker> getMarkers() {
        return markers;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    /** The stand-in's own read-back: the padding last set. */
    public Rect getPadding() {
        return padding;
    }

    public boolean setMapStyle(MapStyleOptions style) {
        mapStyle = style;
        // Always true here, and the JSON is never parsed; the SDK returns false when the style
        // cannot be parsed.
        return true;
    }

    /** The stand-in's own read-back: the style applied, or null for the default one. */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        mainHandler.post(callback::onMapLoaded);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** The stand-in's own entry for a tap on a marker of this map: the listener is asked. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener.onMarkerClick(marker);
    }
}
