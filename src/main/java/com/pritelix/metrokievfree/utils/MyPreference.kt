package com.pritelix.metrokievfree.utils

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.res.TypedArrayUtils
import androidx.preference.Preference
import com.pritelix.metrokievfree.R

/**
 * The dark theme row of the settings. The default style attribute resolves the app's
 * preferenceStyle and falls back to the platform one.
 */
class MyPreference @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = TypedArrayUtils.getAttr(context, R.attr.preferenceStyle,
        android.R.attr.preferenceStyle),
    defStyleRes: Int = 0
) : Preference(context, attrs, defStyleAttr, defStyleRes)
