/*
 * Animates a view's top margin, height, width, position and text size over 300 ms with one shared
 * easing, and adds dp-to-px and left-icon helpers. Each helper builds a ValueAnimator from the
 * view's current value to the target, writes every frame back to the view, and either starts it or
 * posts end() so the view lands on the target once. The margin and size helpers edit layoutParams
 * and call requestLayout on each frame. changePlacesWith runs two animators in one AnimatorSet to
 * swap two views.
 */
package com.pritelix.metrokievfree

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import android.view.animation.Interpolator
import android.widget.Button
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import com.pritelix.metrokievfree.utils.BezierEvaluator
import com.pritelix.metrokievfree.utils.BezierInterpolator
import com.pritelix.metrokievfree.utils.PathBuilder

/**
 * Every animation in this file uses this easing, so all the 300 ms transitions share one curve.
 */
fun createInterpolator() : Interpolator {
    // A new instance is returned on every call, so no two animators share an interpolator object.
    return BezierInterpolator(0.24, 0.130, 0.06, 1.00)
}


/**
 * For example, topMargin 0 and to 120 give whole-pixel margins rising from 0 to 120; with
 * instantly, the margin becomes 120 once the posted end() runs.
 */
fun View.animateMarginTopTo(to: Int, instantly: Boolean = false) {
    val view = this
    // The view must sit in a ConstraintLayout or the cast throws. The margin is edited in place
    // and applied through requestLayout.
    val params = view.layoutParams as ConstraintLayout.LayoutParams
    val animator = ValueAnimator.ofInt(params.topMargin, to)
                .apply {
                    duration = 300L
                    interpolator = createInterpolator()
                    addUpdateListener {
                        params.topMargin = it.animatedValue as Int
                        view.requestLayout()
                    }
                    addListener(object : AnimatorListenerAdapter() {
                        // Listeners are dropped once done so the finished animator no longer
                        // references the view.
                        override fun onAnimationEnd(animation: Animator?) {
                            removeAllUpdateListeners()
                            removeAllListeners()
                        }
                    })
                }

    // With instantly, end() jumps to the target and still fires the start, update and end
    // listeners. Posting defers the jump until after this call returns.
    if(instantly) view.post {
        animator.end()
    } else {
        animator.start()
    }
}

fun View.animateHeightTo(height: Int, instantly: Boolean = false, lockClickView : View? = null, onStop: () -> Unit = {}) {
    val view = this
    // Starts from the measured height, which is 0 until the view has been laid out.
    val animator = ValueAnimator.ofInt(view.height, height)
        .apply {
            this.duration = 300L
            interpolator = createInterpolator()


            addUpdateListener {
                // The animated pixel value replaces whatever height the params held, including
                // MATCH_PARENT or WRAP_CONTENT, and it stays after the animation.
                view.layoutParams.height = it.animatedValue as Int
                view.requestLayout()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    // lockClickView blocks clicks while the height changes, so a second tap cannot
                    // start another animation mid-way.
                    lockClickView?.isClickable = false
                }

                // This also runs after a cancel, so the lock view is made clickable again. It ends
                // clickable even if it was not before.
                override fun onAnimationEnd(animation: Animator?) {
                    removeAllUpdateListeners()
                    lockClickView?.isClickable = true
                    onStop()
                    removeAllListeners()
                }
            })
        }

    if(instantly) view.post {
        animator.end()
    } else {
        animator.start()
    }

}



/**
 * Works like animateHeightTo on the width, starting from the measured width, which is 0 before the
 * first layout.
 */
fun View.animateWidthTo(width: Int, instant : Boolean = false, lockClickView : View? = null, onStop: () -> Unit = {}) {
    val view = this

    val animator = ValueAnimator.ofInt(view.width, width)
        .apply {
            duration = 300L
            interpolator = createInterpolator()

            addUpdateListener {
                view.layoutParams.width = it.animatedValue as Int
                view.requestLayout()
            }

            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator?) {
                    lockClickView?.isClickable = false
                }

                override fun onAnimationEnd(animation: Animator?) {
                    removeAllUpdateListeners()
                    lockClickView?.isClickable = true
                    onStop()
                    removeAllListeners()
                }
            })
        }

    // The flag here is named instant, not instantly, so named arguments differ from the other
    // helpers.
    if(instant) {
        view.post { animator.end() }
    } else {
        animator.start()
    }
}

/**
 * Swaps two views horizontally. view slides straight to view2's spot, while view2 travels the
 * opposite way along an arc.
 */
fun View.changePlacesWith(view2: View, onStop: () -> Unit) {
    val view = this
    val path = PathBuilder().apply { moveTo(0F, 0F) }
    val viewLocation = IntArray(2).also { view.getLocationOnScreen(it) }
    val viewToLocation = IntArray(2).also { view2.getLocationOnScreen(it) }
    // Positive when view is to the right of view2 on screen.
    val distance = (viewLocation[0] - viewToLocation[0]).toFloat()

    // The control points are (0,0) and (distance/2, 2*height). For example, distance 200 and
    // height 50 give (100,100), ending at (200,0): an arc below the row before landing.
    path.addCubicSegment(0F, 0F,
            distance / 2, view.height.toFloat() * 2,
            distance, 0F
    )
    // ObjectAnimator looks up the setter for the property "buttonLoc" on the receiver by
    // reflection, so that name must match the receiver's setter.
    val obj = ObjectAnimatorReceiver(view2)
    val anim1 = ObjectAnimator.ofObject(obj, "buttonLoc", BezierEvaluator(), *path.segments.toTypedArray())
    // A single value animates from the current translationX to this absolute offset.
    val anim2 = ObjectAnimator.ofFloat(view, "translationX", viewToLocation[0].toFloat() - viewLocation[0])

    val set = AnimatorSet()

    // The set's duration and interpolator are applied to both children, so the two views move in
    // step.
    set.playTogether(anim1, anim2)
    set.interpolator = createInterpolator()
    set.duration = 300L
    set.start()
    // The listener is added after start() and still fires, because the set ends on a later frame.
    // onStop runs before the listeners are removed.
    set.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator?) {
            onStop()
            set.removeAllListeners()
        }
    })
}

/**
 * For example, textSize 42 px at scaledDensity 2.625 starts the animation at 16 sp.
 */
fun Button.animateTextSize(sizeSp: Float, instantly: Boolean = false) {
    val view = this
    // textSize is in pixels, so it is converted to sp to match the unit passed to setTextSize.
    val animator = ValueAnimator.ofFloat(view.textSize.pixelsToSp(), sizeSp)
            .apply {
                duration = 300L
                interpolator = createInterpolator()
                addUpdateListener {
                    // Each frame is set in sp, so the text also follows the user's font scale.
                    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.animatedValue as Float)
                }
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        removeAllUpdateListeners()
                        removeAllListeners()
                    }
                })
            }

    if(instantly) {
        view.post {
            animator.end()
        }
    } else {
        animator.start()
    }
}

/**
 * Uses system metrics, not the view's context. At scaledDensity 3.0, 48 px gives 16 sp.
 */
fun Float.pixelsToSp() : Float {
    val metrics = Resources.getSystem().displayMetrics
    return this / metrics.scaledDensity
}

/**
 * Setting view.y changes translationY only, so the layout position of the view and its neighbours
 * stays as it was.
 */
fun View.animateYTo(y: Float, instantly: Boolean = false) {
    val view = this
    val animator = ValueAnimator.ofFloat(view.y, y)
                .apply {
                    duration = 300L
                    interpolator = createInterpolator()
                    addUpdateListener { view.y = it.animatedValue as Float }
                }
    if(instantly) {
        view.post { animator.end() }
    } else {
        animator.start()
    }
}

/**
 * Like animateYTo, this moves the view through translationX and triggers no layout pass.
 */
fun View.animateXTo(x: Float, instantly: Boolean = false) {
    val view = this
    val animator = ValueAnimator.ofFloat(view.x, x)
        .apply {
            duration = 300L
            interpolator = createInterpolator()
            addUpdateListener { view.x = it.animatedValue as Float }
        }
    if(instantly) {
        // This ends synchronously within the call, unlike the other helpers, which post the jump.
        animator.end()
    } else {
        animator.start()
    }
}

/**
 * The result is truncated: 10 dp at density 2.625 is 26.25, giving 26 px.
 */
fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

/**
 * Sets only the left drawable at its intrinsic size and clears the other three.
 */
fun setLeftIcon(textView: TextView, @DrawableRes icon: Int) {
    // AppCompatResources also inflates vector drawables on API levels without native vector
    // support.
    textView.setCompoundDrawablesWithIntrinsicBounds(
        AppCompatResources.getDrawable(textView.context, icon),
        null,
        null,
        null
    )
}
