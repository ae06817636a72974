/*
 * Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), which needs Google
 * Play services: it writes what it is given to the Android log. Only the members the app calls.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.e(TAG, "non-fatal", throwable);
    }

    public void log(String message) {
        // This goes to logcat only; the SDK keeps such lines to send with the next crash report.
        Log.i(TAG, message);
    }
}
