/*
 * A bar of six navigation buttons inflated from my_navigation_layout that turns taps into calls on
 * one NavigationClickListener and lets callers hide or show history, schedule, route and schema.
 * The listener can be set at any time; taps before that are dropped.
 */
package com.pritelix.metrokievfree.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.pritelix.metrokievfree.R

class MyNavigationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private var clickListener: NavigationClickListener? = null

    /**
     * Public access to clickListener; setting null stops click callbacks.
     */
    var myNavigationClickListener: NavigationClickListener?
        get() = clickListener
        set(value) {clickListener = value}

    /**
     * The layout is inflated into this view first, so the six button ids must be present in it or
     * findViewById yields null and the setup fails.
     */
    init {
        View.inflate(context, R.layout.my_navigation_layout, this)
        findViewById<NavigationButton>(R.id.history).setOnClickListener(this)
        findViewById<NavigationButton>(R.id.route).setOnClickListener(this)
        findViewById<NavigationButton>(R.id.schedule).setOnClickListener(this)
        findViewById<NavigationButton>(R.id.schema).setOnClickListener(this)
        findViewById<NavigationButton>(R.id.news).setOnClickListener(this)
        findViewById<NavigationButton>(R.id.more).setOnClickListener(this)
    }

    /**
     * Matches the tapped view's id against each button's id; an unknown or null view matches no
     * branch and nothing is called.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            findViewById<NavigationButton>(R.id.history).id -> {
                clickListener?.onHistoryClicked()
            }
            findViewById<NavigationButton>(R.id.route).id -> { //route
                clickListener?.onRouteClicked()
            }
            findViewById<NavigationButton>(R.id.schedule).id -> { //schedule
                clickListener?.onScheduleClicked()
            }
            findViewById<NavigationButton>(R.id.schema).id -> { //schema
                clickListener?.onSchemaClicked()
            }
            findViewById<NavigationButton>(R.id.news).id -> { //news
                clickListener?.onNewsClicked()
            }
            findViewById<NavigationButton>(R.id.more).id -> { //more
                clickListener?.onMoreClicked()
            }
        }
    }

    interface NavigationClickListener {
        fun onHistoryClicked()
        fun onRouteClicked()
        fun onScheduleClicked()
        fun onSchemaClicked()
        fun onNewsClicked()
        fun onMoreClicked()
    }

    /**
     * Unlike the other setters, history visibility is posted to the button's message queue, so it
     * applies only after the current work on the main thread finishes.
     */
    fun setHistoryVisible(visible: Boolean) {
        findViewById<NavigationButton>(R.id.history).post {
            findViewById<NavigationButton>(R.id.history).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * GONE removes the button from layout, unlike INVISIBLE, which would keep its space.
     */
    fun setScheduleVisible(visible: Boolean) {
        findViewById<NavigationButton>(R.id.schedule).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setRouteVisible(visible: Boolean) {
        findViewById<NavigationButton>(R.id.route).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setSchemaVisible(visible: Boolean) {
        findViewById<NavigationButton>(R.id.schema).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
