/*
 * Static helpers that read the active network from the system ConnectivityManager and report
 * whether it is connected and what kind it is. Nothing is cached, so each call queries the system
 * again.
 */
package com.pritelix.metrokievfree.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Returns "No Connection" when nothing is active or connected, the type name for Wi-Fi, the
     * subtype name such as LTE for mobile data, and "UNKNOWN" for any other type.
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        if (networkInfo == null || !networkInfo.isConnected()) {
            return "No Connection";
        } else {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return networkInfo.getTypeName();
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return networkInfo.getSubtypeName();
            } else {
                return "UNKNOWN";
            }
        }
    }

    /**
     * May return null when no network is active; both callers check for that.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo activeNetwork = getActiveNetworkInfo(context);
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
