/*
 * Stand-in for com.google.android.gms.common.api.ResolvableApiException (Google Play services):
 * a failed check that the user can fix; startResolutionForResult opens the screen that fixes it.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ResolvableApiException extends Exception {
    private final PendingIntent resolution;

    /**
     * Built from a message and an intent; the Play services class is an ApiException built from a
     * Status.
     */
    public ResolvableApiException(String message, PendingIntent resolution) {
        super(message);
        this.resolution = resolution;
    }

    /** Starts the resolution; its result comes back to activity.onActivityResult with requestCode. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
