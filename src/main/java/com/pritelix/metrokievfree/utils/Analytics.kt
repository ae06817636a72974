/*
 * Sends the app's Firebase Analytics events, with parameters named by AnalyticsParameter.
 * trackScreen is the only place that fetches the FirebaseAnalytics instance, so the other track
 * methods log nothing until it has run at least once.
 */
package com.pritelix.metrokievfree.utils

import android.app.Activity
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The app's analytics events: a screen, a button, a station and an exit selection, each keyed by
 * AnalyticsParameter.
 */
object Analytics {
    /**
     * This is null until the first trackScreen, and log skips events while it is null.
     */
    private var analytics: FirebaseAnalytics? = null

    fun trackScreen(activity: Activity, screenName: String) {
        analytics = FirebaseAnalytics.getInstance(activity)
        // Passing null keeps the activity's own class name as the screen class.
        analytics?.setCurrentScreen(activity, screenName, null)
    }

    fun trackButtonClick(buttonName: String, action: String) {
        log("button_click", Bundle().apply {
            putString(AnalyticsParameter.BUTTON_NAME.value, buttonName)
            putString(AnalyticsParameter.BUTTON_ACTION.value, action)
        })
    }

    fun trackStationSelected(method: SelectionMethod, direction: Direction, stationId: Int) {
        log("station_selected", Bundle().apply {
            putString(AnalyticsParameter.SELECT_METHOD.value, method.label)
            putString(AnalyticsParameter.FROM_TO.value, direction.label)
            putInt(AnalyticsParameter.STATION_ID.value, stationId)
        })
    }

    fun trackExitSelected(method: SelectionMethod, exitId: Int, position: Int) {
        log("exit_selected", Bundle().apply {
            putString(AnalyticsParameter.SELECT_METHOD.value, method.label)
            putInt(AnalyticsParameter.EXIT_ID.value, exitId)
            // position is logged under the ADV_POSITION key.
            putInt(AnalyticsParameter.ADV_POSITION.value, position)
        })
    }

    private fun log(event: String, params: Bundle) {
        analytics?.logEvent(event, params)
    }
}
