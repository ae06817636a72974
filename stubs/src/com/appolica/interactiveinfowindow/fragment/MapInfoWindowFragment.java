/*
 * Stand-in for com.appolica.interactiveinfowindow.fragment.MapInfoWindowFragment of Appolica's
 * android-maps-interactive-infowindow library, which wraps Google's SupportMapFragment. Its view
 * is a FrameLayout: the map area (a plain view; the GoogleMap stand-in draws no tiles) and, over
 * it, the container where InfoWindowManager shows a window's fragment.
 */
package com.appolica.interactiveinfowindow.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.appolica.interactiveinfowindow.InfoWindowManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class MapInfoWindowFragment extends Fragment {
    /** Kept for the fragment's life, so a recreated view gets the same container id. */
    private final int windowContainerId = View.generateViewId();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InfoWindowManager infoWindowManager;
    private GoogleMap googleMap;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        View mapArea = new View(inflater.getContext());
        mapArea.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        root.addView(mapArea, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout windowContainer = new FrameLayout(inflater.getContext());
        windowContainer.setId(windowContainerId);
        windowContainer.setVisibility(View.GONE);
        // Centred over the map, so every window appears in the middle whatever marker it belongs
        // to, unlike the library, which sets the window at its marker.
        root.addView(windowContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        infoWindowManager().setWindowContainer(windowContainer);
        return root;
    }

    /** Delivers this fragment's GoogleMap to the callback on the main looper. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (googleMap == null) {
            googleMap = new GoogleMap();
        }
        final GoogleMap map = googleMap;
        mainHandler.post(() -> callback.onMapReady(map));
    }

    public InfoWindowManager infoWindowManager() {
        if (infoWindowManager == null) {
            infoWindowManager = new InfoWindowManager(getChildFragmentManager());
        }
        return infoWindowManager;
    }
}
