/*
 * Stand-in for com.google.android.gms.location.LocationCallback (Google Play services location):
 * receives the fixes that FusedLocationProviderClient delivers.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {
    /**
     * Abstract here, so every subclass must override it; in Play services it has an empty default
     * body.
     */
    public abstract void onLocationResult(LocationResult locationResult);
}
