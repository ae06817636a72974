/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which needs Google Play
 * services: it writes each event to the Android log. Only the members the app calls.
 */
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClassOverride) {
        // screenClassOverride is dropped here; the SDK reports it as the screen class in place of
        // the activity's.
        Log.i(TAG, "screen " + screenName + " (" + activity.getClass().getSimpleName() + ")");
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }
}
