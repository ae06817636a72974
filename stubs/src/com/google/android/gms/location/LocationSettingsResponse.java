/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse (Google Play services
 * location): the answer of a settings check that passed, for the request it checked.
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {
    private final LocationSettingsRequest request;

    LocationSettingsResponse(LocationSettingsRequest request) {
        this.request = request;
    }

    public LocationSettingsRequest getRequest() {
        return request;
    }
}
