/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
 * location). It keeps the callbacks that requestLocationUpdates registers (one device-wide list,
 * as the real provider does) and delivers to them, on their looper, the fixes that a run or test
 * feeds in with LocationServices.pushLocation, the way a device's receiver would report them.
 * A fix closer than the request's smallest displacement to the last one delivered is held back.
 */
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FusedLocationProviderClient {
    private static final Map<LocationCallback, Registration> registrations = new LinkedHashMap<>();

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, @Nullable Looper looper) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // As in Play services, the returned task fails and nothing is registered.
            return Tasks.forException(new SecurityException("Client must have ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission to request location updates."));
        }
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        registrations.put(callback, new Registration(request, callback, new Handler(looper)));
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Registration removed = registrations.remove(callback);
        if (removed != null) {
            removed.handler.removeCallbacksAndMessages(removed);
        }
        return Tasks.forResult(null);
    }

    static void removeAll() {
        for (Registration registration : registrations.values()) {
            registration.handler.removeCallbacksAndMessages(registration);
        }
        registrations.clear();
    }

    /** Hands a batch of new fixes to every registered callback; returns how many got a result. */
    static int deliver(Location... fixes) {
        int delivered = 0;
        for (Registration registration : registrations.values()) {
            if (registration.offer(fixes)) {
                delivered++;
            }
        }
        return delivered;
    }

    private static final class Registration {
        final LocationRequest request;
        final LocationCallback callback;
        final Handler handler;
        Location lastDelivered;

        Registration(LocationRequest request, LocationCallback callback, Handler handler) {
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        boolean offer(Location[] fixes) {
            final List<Location> batch = new ArrayList<>();
            for (Location fix : fixes) {
                // Only the smallest displacement is applied here, and interval and fastest
                // interval are ignored, so every pushed fix that is far enough away goes out at
                // once, whereas Play services paces delivery by those intervals.
                if (lastDelivered == null || lastDelivered.distanceTo(fix) >= request.getSmallestDisplacement()) {
                    lastDelivered = new Location(fix);
                    batch.add(new Location(fix));
                }
            }
            if (batch.isEmpty()) {
                return false;
            }
            handler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    if (registrations.get(callback) == Registration.this) {
                        callback.onLocationResult(LocationResult.create(batch));
                    }
                }
            }, this, android.os.SystemClock.uptimeMillis());
            return true;
        }
    }
}
