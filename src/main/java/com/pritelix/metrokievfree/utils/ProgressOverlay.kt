/*
 * Custom ConstraintLayout that inflates metro_progress_layout into itself and hides itself on any
 * tap, using INVISIBLE so its space in the layout is kept. setProgress and setText look up the bar
 * and the label by id on each call, so both views must exist in that layout.
 */
package com.pritelix.metrokievfree.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.pritelix.metrokievfree.R

class ProgressOverlay @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : ConstraintLayout(context, attrs, defStyle) {

    init {
        View.inflate(context, R.layout.metro_progress_layout, this)
        setOnClickListener { visibility = View.INVISIBLE }
    }

    fun setProgress(progress: Int) {
        findViewById<ProgressBar>(R.id.metro_progress).setProgress(progress)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.progress_text).setText(text)
    }
}
