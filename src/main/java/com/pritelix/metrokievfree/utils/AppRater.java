/*
 * Counts launches in the "apprater" preferences and shows the rating dialog once there have been
 * at least ten launches and a week has passed since the first one, but only when the device is
 * online. A true "dontshowagain" stops all counting. Showing the dialog resets both values to
 * zero, so the next launch starts a new cycle. Offline launches keep counting until an online
 * launch qualifies.
 */
package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelix.metrokievfree.dialog.DialogLauncher;

public class AppRater {
    public static void showRatePromptIfNeeded(AppCompatActivity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (preferences.getBoolean("dontshowagain", false)) {
            return;
        }

        SharedPreferences.Editor editor = preferences.edit();
        // Increment launch counter
        long launchCount = preferences.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launchCount);

        // Get date of first launch
        long dateFirstLaunch = preferences.getLong("date_firstlaunch", 0);
        // Zero means no date is stored yet, so this launch starts the week.
        if (dateFirstLaunch == 0) {
            dateFirstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", dateFirstLaunch);
        }

        // Wait 10 times and more than 7 days since first launch
        if (launchCount >= 10 && System.currentTimeMillis() >= dateFirstLaunch + DateUtils.WEEK_IN_MILLIS) {
            if (NetworkUtils.isConnected(activity)) { // if there is internet connection
                DialogLauncher.INSTANCE.showAppRaterDialog(activity);

                // reset date and counter
                editor.putLong("date_firstlaunch", 0).putLong("launch_count", 0);
            }
        }

        editor.apply(); // apply any changes
    }
}
