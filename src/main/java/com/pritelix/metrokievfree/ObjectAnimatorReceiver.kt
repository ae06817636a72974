/*
 * Target for an ObjectAnimator: each BezierPoint moves the view through translation, and @Keep
 * lets reflection find setButtonLoc.
 */
package com.pritelix.metrokievfree

import android.view.View
import androidx.annotation.Keep
import com.pritelix.metrokievfree.utils.BezierPoint

@Keep
class ObjectAnimatorReceiver(private val view: View) {
    fun setButtonLoc(newLoc: BezierPoint) {
        view.translationX = newLoc.pointX
        view.translationY = newLoc.pointY
    }
}
