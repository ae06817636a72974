/*
 * All position state is one integer, scrollPos, in pixels; the current item, the rows drawn and
 * the tapped row are all computed from it and itemHeight. A drag changes scrollPos directly in
 * onScroll. A fling, a snap or an animated setCurrentItem instead load the Scroller, and
 * scrollStep copies its value once per frame. startScrolling and finishScrolling share the
 * scrolling flag, so stop listeners hear one start and one finish per movement, however many paths
 * pass through them.
 */
package com.pritelix.metrokievfree.wheel

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.Scroller
import com.pritelix.metrokievfree.model.MetroModel
import kotlin.math.floor

/**
 * A vertical wheel of one line's stations. The item on the centre line is the current one; a drag
 * or fling scrolls the list, and the wheel always comes to rest with an item on the centre line.
 */
class WheelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val scrollListeners = mutableListOf<WheelScrollListener>()
    private val stopListeners = mutableListOf<WheelStopListener>()

    private val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18f, resources.displayMetrics)
        color = themeTextColor(context)
    }
    /**
     * At 18sp on a density-3 screen with font scale 1, the text is 54 px and a row is 54 * 2.2 =
     * 118.8, truncated to 118. coerceAtLeast(1) keeps the divisions by itemHeight away from zero.
     */
    private val itemHeight = (textPaint.textSize * 2.2f).toInt().coerceAtLeast(1)

    private val scroller = Scroller(context)

    /** Distance in pixels from item 0 to the item on the centre line. */
    private var scrollPos = 0
    private var scrolling = false

    /** Set when a touch stopped a moving wheel, so that touch does not count as a tap. */
    private var stoppedByTouch = false

    /** The stations shown, top to bottom. The current index is kept when it still fits. */
    var stations: List<MetroModel> = emptyList()
        set(value) {
            val keep = currentItem
            field = value
            stopScroller()
            // The old index is clamped to the new list: index 7 on a 5-station list becomes 4, at
            // offset 4 * itemHeight. keep is read before the assignment because currentItem clamps
            // against the list in use.
            scrollPos = keep.coerceIn(0, lastIndex) * itemHeight
            invalidate()
        }

    private val lastIndex: Int
        get() = (stations.size - 1).coerceAtLeast(0)

    /** Index of the item on the centre line (while moving, the one nearest to it). */
    val currentItem: Int
        get() = ((scrollPos + itemHeight / 2) / itemHeight).coerceIn(0, lastIndex)

    /** The station on the centre line, null while there are no stations. */
    val currentObject: MetroModel?
        get() = stations.getOrNull(currentItem)

    fun addScrollListener(listener: WheelScrollListener) {
        scrollListeners.add(listener)
    }

    fun addStopListener(listener: WheelStopListener) {
        stopListeners.add(listener)
    }

    /** Moves item [index] (clamped to the list) to the centre line, scrolling there if [animated]. */
    fun setCurrentItem(index: Int, animated: Boolean) {
        val target = index.coerceIn(0, lastIndex) * itemHeight
        stopScroller()
        // A jump to the current position takes the else branch, where finishScrolling does nothing
        // unless a movement was under way.
        if (animated && target != scrollPos) {
            startScrolling()
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, 400)
            postOnAnimation(scrollStep)
        } else {
            scrollPos = target
            invalidate()
            finishScrolling()
        }
    }

    /** Advances the scroller one frame; when it is done the wheel is at rest on an item. */
    private val scrollStep = object : Runnable {
        override fun run() {
            if (scroller.computeScrollOffset()) {
                scrollPos = scroller.currY
                invalidate()
                postOnAnimation(this)
            } else {
                finishScrolling()
            }
        }
    }

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            // isFinished must be read before stopScroller forces it true; in the other order this
            // would always record false.
            stoppedByTouch = !scroller.isFinished
            stopScroller()
            parent?.requestDisallowInterceptTouchEvent(true)
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            startScrolling()
            // distanceY is the old finger position minus the new one, so dragging upward raises
            // scrollPos and brings later stations to the centre. The fling velocity is negated
            // below for the same reason.
            scrollPos = (scrollPos + distanceY.toInt()).coerceIn(0, lastIndex * itemHeight)
            invalidate()
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            startScrolling()
            scroller.fling(0, scrollPos, 0, -velocityY.toInt(), 0, 0, 0, lastIndex * itemHeight)
            // The fling is stretched or shortened so that it ends exactly on an item.
            scroller.finalY = (scroller.finalY + itemHeight / 2) / itemHeight * itemHeight
            // With itemHeight 118, a fling that would end at 500 ends at (500 + 59) / 118 * 118 =
            // 472, which is item 4.
            postOnAnimation(scrollStep)
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            if (stoppedByTouch) return true
            // floor is used rather than toInt so that a tap above item 0 gives -1, not 0, and the
            // range check drops it. Example: scrollPos 236, height 400, itemHeight 118 and a tap
            // at y 300 give (236 + 300 - 200) / 118 + 0.5 = 3.35, which is item 3.
            val index = floor((scrollPos + e.y - height / 2f) / itemHeight + 0.5f).toInt()
            if (index in stations.indices) {
                scrollListeners.toList().forEach { it.onItemClicked(this@WheelView, index) }
            }
            return true
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled || stations.isEmpty()) return false
        gestures.onTouchEvent(event)
        val action = event.actionMasked
        // A drag that ends without a fling (and without a tap that started a scroll) snaps to the
        // nearest item.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished) {
            // A tap on a resting wheel also gets here. scrollPos already sits on an item, so
            // snapToItem only calls finishScrolling, which stays silent because scrolling is
            // false.
            snapToItem()
        }
        return true
    }

    private fun snapToItem() {
        // With itemHeight 118 and scrollPos 300, currentItem is (300 + 59) / 118 = 3, so the wheel
        // moves 54 px to 354 over 200 ms.
        val target = currentItem * itemHeight
        if (target == scrollPos) {
            finishScrolling()
        } else {
            startScrolling()
            scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200)
            postOnAnimation(scrollStep)
        }
    }

    private fun stopScroller() {
        // Without removeCallbacks, an already posted scrollStep would still run, find the
        // force-finished scroller and call finishScrolling.
        scroller.forceFinished(true)
        removeCallbacks(scrollStep)
    }

    private fun startScrolling() {
        if (scrolling) return
        scrolling = true
        stopListeners.toList().forEach { it.onScrollingStarted(this) }
    }

    private fun finishScrolling() {
        if (!scrolling) return
        scrolling = false
        stopListeners.toList().forEach { it.onScrollingFinished(this) }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (stations.isEmpty()) return
        val centreY = height / 2f
        val centreX = (paddingLeft + width - paddingRight) / 2f
        val baselineShift = (textPaint.descent() + textPaint.ascent()) / 2
        // Only rows within half a height of scrollPos are drawn, widened by one row each way for
        // rows cut by the edges. For example, scrollPos 590, height 400 and itemHeight 118 give
        // rows 390 / 118 - 1 = 2 through 790 / 118 + 1 = 7.
        val first = ((scrollPos - height / 2) / itemHeight - 1).coerceIn(0, lastIndex)
        val last = ((scrollPos + height / 2) / itemHeight + 1).coerceIn(0, lastIndex)
        for (index in first..last) {
            val itemY = centreY + index * itemHeight - scrollPos
            canvas.drawText(stations[index].title.orEmpty(), centreX, itemY - baselineShift, textPaint)
        }
    }

    private companion object {
        fun themeTextColor(context: Context): Int {
            val attrs = context.obtainStyledAttributes(intArrayOf(android.R.attr.textColorPrimary))
            try {
                return attrs.getColor(0, Color.BLACK)
            } finally {
                attrs.recycle()
            }
        }
    }
}
