/*
 * Stand-in for com.google.android.gms.location.SettingsClient (Google Play services location):
 * checks the device's location settings (the platform LocationManager) against the requests.
 * It passes when location is on (and the GPS provider too, for a high-accuracy request); else it
 * fails with a ResolvableApiException that opens the system location settings.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private final Context context;

    SettingsClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean satisfied = manager == null || LocationManagerCompat.isLocationEnabled(manager);
        if (satisfied && manager != null) {
            for (LocationRequest locationRequest : request.getLocationRequests()) {
                if (locationRequest.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY
                        && manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)
                        && !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    satisfied = false;
                }
            }
        }
        if (satisfied) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent resolution = PendingIntent.getActivity(context, 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), flags);
        return Tasks.forException(new ResolvableApiException("RESOLUTION_REQUIRED: location settings are off", resolution));
    }
}
