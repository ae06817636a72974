/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android SDK
 * (play-services-maps): a camera move made by CameraUpdateFactory, either to a point at a zoom or
 * to fit a LatLngBounds with some edge padding.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    /** The side of a map tile in dp: the world is 256 dp wide at zoom 0. */
    private static final double TILE_DP = 256.0;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int boundsPadding;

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

    /**
     * Where the camera ends up on a map view of the given size in px (less the map's own padding),
     * at the given density.
     */
    CameraPosition resolve(int width, int height, float density) {
        if (bounds == null) {
            return new CameraPosition(target, clamp(zoom));
        }
        double freeWidth = (width - 2.0 * boundsPadding) / density;
        double freeHeight = (height - 2.0 * boundsPadding) / density;
        if (freeWidth <= 0 || freeHeight <= 0) {
            throw new IllegalStateException("View size is too small after padding is applied.");
        }
        // Web Mercator: the share of the world's width and height that the box covers.
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double lngShare = lngSpan / 360.0;
        double latShare = (mercatorY(bounds.northeast.latitude)
                - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = lngShare > 0 ? log2(freeWidth / TILE_DP / lngShare) : MAX_ZOOM;
        double zoomY = latShare > 0 ? log2(freeHeight / TILE_DP / latShare) : MAX_ZOOM;
        return new CameraPosition(bounds.getCenter(), clamp((float) Math.min(zoomX, zoomY)));
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, latitude))));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private static float clamp(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
