/*
 * Writes a verbose log line under the ProcessLog tag when an observed lifecycle reaches ON_START
 * and ON_STOP; both callbacks are open so subclasses can replace them.
 */
package com.pritelix.metrokievfree.utils

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

open class ForegroundBackgroundListener : LifecycleObserver {

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    open fun onAppForegrounded() {
        Log.v("ProcessLog", "APP IS ON FOREGROUND")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    open fun onAppBackgrounded() {
        Log.v("ProcessLog", "APP IS IN BACKGROUND")
    }

}
