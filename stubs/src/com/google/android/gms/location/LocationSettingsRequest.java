/*
 * Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services
 * location): the location requests whose needs SettingsClient checks against the device settings.
 */
package com.google.android.gms.location;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class LocationSettingsRequest {
    private final List<LocationRequest> locationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        this.locationRequests = locationRequests;
    }

    public List<LocationRequest> getLocationRequests() {
        return locationRequests;
    }

    /**
     * The Play services builder also has addAllLocationRequests, setAlwaysShow and setNeedBle;
     * this one only adds single requests.
     */
    public static final class Builder {
        private final ArrayList<LocationRequest> requests = new ArrayList<>();

        public Builder addLocationRequest(@NonNull LocationRequest request) {
            requests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(requests);
        }
    }
}
