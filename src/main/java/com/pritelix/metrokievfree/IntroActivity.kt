/*
 * Shows a one-time intro screen in the app's chosen language and records it as seen as soon as it
 * is created. MainActivity2 starts it with the extra on the first launch.
 */
package com.pritelix.metrokievfree

import android.content.Context
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.LocaleHelper

/**
 * The intro screen: a short text and a button that closes it. It shows once, unless started with
 * the "isFirstStart" extra, which shows it again.
 */
class IntroActivity : AppCompatActivity() {

    override fun attachBaseContext(newBase: Context?) {
        // The locale wrapper replaces the base context before any resource is read, so the layout
        // texts follow the app language.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a repeated launch without the extra, the activity finishes before setContentView, so
        // nothing is drawn.
        if (!intent.getBooleanExtra(IS_FIRST_START, false) && PreferenceHelper.isIntroShown(this)) {
            finish()
            return
        }
        // Shown once by itself: the first launch marks it, however it is left.
        PreferenceHelper.setIntroShown(this, true)

        setContentView(R.layout.activity_intro)
        findViewById<Button>(R.id.introButton).setOnClickListener { finish() }
    }

    companion object {
        const val IS_FIRST_START = "isFirstStart"
    }
}
