/*
 * Stand-in for com.google.android.gms.location.LocationServices (Google Play services location):
 * makes the fused location and settings clients, and, as the device's location receiver, takes
 * fixes from a run or test (pushLocation) and hands them to every registered LocationCallback.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import androidx.annotation.NonNull;

public final class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(@NonNull Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(@NonNull Context context) {
        return new SettingsClient(context);
    }

    /**
     * Feeds new fixes as the device would report them: one LocationResult with them goes to every
     * callback registered through requestLocationUpdates, on that callback's looper. Returns how
     * many callbacks were sent a result.
     */
    public static int pushLocation(@NonNull Location... fixes) {
        return FusedLocationProviderClient.deliver(fixes);
    }

    /** Test hook: forgets every registered callback, as after a device restart. */
    public static void resetTestState() {
        FusedLocationProviderClient.removeAll();
    }
}
