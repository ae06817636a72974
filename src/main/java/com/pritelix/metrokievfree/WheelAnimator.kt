/*
 * Shrinks a wheel onto a target view by animating its width, height, x and y to the view's,
 * disabling the wheel meanwhile. `onWidthFinished` goes only to the width animation, where
 * `MetroSelectorPanel.closeWheel` re-enables the wheel.
 */
package com.pritelix.metrokievfree

import android.view.View
import com.pritelix.metrokievfree.wheel.WheelView

/** Анимация сворачивания колеса в кнопку. */
internal object WheelAnimator {
    fun animateWheelToButton(
        wheel: WheelView,
        button: View,
        onWidthFinished: () -> Unit,
    ) {
        wheel.animateWidthTo(button.width) {
            onWidthFinished()
        }
        wheel.animateHeightTo(button.height)
        wheel.animateXTo(button.x)
        wheel.animateYTo(button.y)
        wheel.isEnabled = false
    }
}
