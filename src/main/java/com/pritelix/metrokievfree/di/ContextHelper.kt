/*
 * Wraps one Context, exposing its Resources and casting it to Activity, which throws when the
 * context is not one.
 */
package com.pritelix.metrokievfree.di

import android.app.Activity
import android.content.Context
import android.content.res.Resources

class ContextHelper(private val context: Context) {

    val activity: Activity
        get() {
            return context as Activity
        }

    val resources: Resources
        get() {
            return context.resources
        }
}
