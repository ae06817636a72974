/*
 * Stand-in for com.appolica.interactiveinfowindow.InfoWindowManager of Appolica's
 * android-maps-interactive-infowindow library: shows one InfoWindow at a time by putting its
 * fragment into the window container over the map (the container MapInfoWindowFragment makes),
 * with the container background set in getContainerSpec().
 */
package com.appolica.interactiveinfowindow;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;

public class InfoWindowManager {
    private final FragmentManager fragmentManager;
    private final ContainerSpecification containerSpec = new ContainerSpecification(null);
    private FrameLayout container;
    private InfoWindow currentWindow;

    /** fragmentManager: the one that adds window fragments (the map fragment's child manager). */
    public InfoWindowManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** Called by MapInfoWindowFragment with the container it made over the map. */
    public void setWindowContainer(FrameLayout container) {
        this.container = container;
    }

    public ContainerSpecification getContainerSpec() {
        return containerSpec;
    }

    /**
     * Hides the window if it is the one shown, else shows it in place of any other. The stand-in
     * does not animate, so animated only names the caller's wish.
     */
    public void toggle(InfoWindow infoWindow, boolean animated) {
        if (infoWindow == currentWindow) {
            fragmentManager.beginTransaction().remove(infoWindow.getWindowFragment()).commitNow();
            container.setVisibility(View.GONE);
            currentWindow = null;
        } else {
            // Every window shows in the same fixed place in the container; unlike the library,
            // nothing moves it to its marker's screen position or offsets, or follows the camera.
            container.setBackground(containerSpec.getBackground());
            container.setVisibility(View.VISIBLE);
            fragmentManager.beginTransaction()
                    .replace(container.getId(), infoWindow.getWindowFragment())
                    .commitNow();
            currentWindow = infoWindow;
        }
    }

    /** The look of the window container. */
    public static class ContainerSpecification {
        private Drawable background;

        public ContainerSpecification(Drawable background) {
            this.background = background;
        }

        public Drawable getBackground() {
            return background;
        }

        public void setBackground(Drawable background) {
            this.background = background;
        }
    }
}
