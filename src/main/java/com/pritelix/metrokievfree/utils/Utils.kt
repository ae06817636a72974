/*
 * Each method fixes the language passed to PreferenceHelper.getAdvText; a null context gives the
 * same empty result as missing text.
 */
package com.pritelix.metrokievfree.utils

import android.content.Context

/**
 * The advertising texts that AdvsRepository stored from the server, "" when there is none.
 */
object Utils {
    @JvmStatic
    fun getAdvTextEn(context: Context?): String = PreferenceHelper.getAdvText(context, "en")

    @JvmStatic
    fun getAdvTextUk(context: Context?): String = PreferenceHelper.getAdvText(context, "uk")

    @JvmStatic
    fun getAdvTextRu(context: Context?): String = PreferenceHelper.getAdvText(context, "ru")
}
