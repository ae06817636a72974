/*
 * Reports landscape only when the default display is wider than tall, so a square display counts
 * as portrait.
 */
package com.pritelix.metrokievfree

import android.content.Context
import android.graphics.Point
import android.view.WindowManager

fun Context.isRotationLandscape(): Boolean {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    windowManager.defaultDisplay.getSize(size)
    return size.x > size.y
}
