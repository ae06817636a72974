/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps Android SDK
 * (play-services-maps), which needs Google Play services. It draws no tiles: it keeps what it is
 * told (camera, markers, padding, style) so a run can read it back, reports the map loaded on the
 * main looper, and hands marker clicks (clickMarker, as a tap would) to the click listener.
 * Only the members the app calls, plus the read-back getters named below.
 */
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        /** True when the click is consumed; otherwise the map centres on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    private final Fragment host;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final Rect padding = new Rect();
    private CameraPosition cameraPosition =
            new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private MapStyleOptions mapStyle;
    private OnMarkerClickListener markerClickListener;

    /** Made by the fragment that shows the map; its view gives the map's size. */
    public GoogleMap(Fragment host) {
        this.host = host;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = resolve(update);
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
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding.set(left, top, right, bottom);
    }

    /** The stand-in's own read-back: the padding last set. */
    public Rect getPadding() {
        return new Rect(padding);
    }

    /** False, and the style is not applied, when its JSON does not parse (as in the SDK). */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        mapStyle = style;
        return true;
    }

    /** The stand-in's own read-back: the style applied, or null for the default one. */
    public MapStyleOptions getMapStyle() {
        return mapStyle;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (callback != null) {
            mainHandler.post(callback::onMapLoaded);
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /**
     * The stand-in's own entry for a tap on a marker of this map: the listener is asked first,
     * and an unconsumed click centres the camera on the marker, as the SDK does.
     */
    public boolean clickMarker(Marker marker) {
        if (!markers.contains(marker)) {
            throw new IllegalArgumentException("the marker is not on this map");
        }
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
            return true;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        return false;
    }

    private CameraPosition resolve(CameraUpdate update) {
        View view = host.getView();
        int width;
        int height;
        float density;
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            width = view.getWidth();
            height = view.getHeight();
            density = view.getResources().getDisplayMetrics().density;
        } else {
            // Not laid out yet (the SDK would refuse bounds then): the screen's size stands in.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
            density = metrics.density;
        }
        return update.resolve(width - padding.left - padding.right,
                height - padding.top - padding.bottom, density);
    }
}
