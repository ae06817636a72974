package com.pritelix.metrokievfree

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.LocaleHelper

/**
 * The intro screen: a short text and a button that closes it. It shows once, unless started with
 * the "isFirstStart" extra, which shows it again.
 */
class IntroActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!intent.getBooleanExtra(IS_FIRST_START, false) && PreferenceHelper.isIntroShown(this)) {
            finish()
            return
        }
        // Shown once by itself: the first launch marks it, however it is left.
        PreferenceHelper.setIntroShown(this, true)

        val padding = dpToPx(24)
        val text = TextView(this).apply {
            id = R.id.introText
            setText(R.string.intro_text)
            textSize = 18f
            gravity = Gravity.CENTER
        }
        val button = Button(this).apply {
            id = R.id.introButton
            setText(R.string.intro_start)
            setOnClickListener { finish() }
        }
        val layout = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(text, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                topMargin = padding
            })
        }
        setContentView(layout)
    }

    companion object {
        const val IS_FIRST_START = "isFirstStart"
    }
}
