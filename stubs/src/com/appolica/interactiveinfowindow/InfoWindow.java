/*
 * Stand-in for com.appolica.interactiveinfowindow.InfoWindow of Appolica's
 * android-maps-interactive-infowindow library, which builds on Google Maps: a window (a fragment)
 * that belongs to a marker, with the offset at which it sits over the marker.
 */
package com.appolica.interactiveinfowindow;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

public class InfoWindow {
    private final Marker marker;
    private final MarkerSpecification markerSpec;
    private final Fragment windowFragment;

    public InfoWindow(Marker marker, MarkerSpecification markerSpec, Fragment windowFragment) {
        this.marker = marker;
        this.markerSpec = markerSpec;
        this.windowFragment = windowFragment;
    }

    public Fragment getWindowFragment() {
        return windowFragment;
    }

    /** How far (px) from the marker's anchor the window is placed. */
    public static class MarkerSpecification {
        /**
         * The offsets are only stored and nothing here reads them, whereas the library places the
         * window by them relative to its marker.
         */
        private final int offsetX;
        private final int offsetY;

        public MarkerSpecification(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
