/*
 * One SharedPreferences key holds the chosen code. getLanguage reads it with a device fallback,
 * and wrap builds a Configuration from that code and returns a new Context carrying it.
 * setLanguage saves with apply, which updates the in-memory preferences at once, so an activity
 * recreated right afterwards already wraps with the new code.
 */
package com.pritelix.metrokievfree.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * The app language, one of "en", "uk" and "ru". Until the user picks one it follows the device:
 * Ukrainian and Russian devices get their language, every other device English.
 */
object LocaleHelper {
    private const val LANGUAGE = "language"

    @JvmStatic
    fun getLanguage(context: Context?): String {
        // A null context and an empty saved value both give the device language.
        val saved = context?.let { PreferenceManager.getDefaultSharedPreferences(it).getString(LANGUAGE, null) }
        return if (saved.isNullOrEmpty()) deviceLanguage() else saved
    }

    /**
     * Takes effect for contexts wrapped afterwards, so screens are recreated to show it.
     */
    @JvmStatic
    fun setLanguage(context: Context?, language: String) {
        context ?: return
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(LANGUAGE, language).apply()
    }

    /**
     * For attachBaseContext: a context whose resources use the app language.
     */
    @JvmStatic
    fun wrap(context: Context?): Context? {
        if (context == null) return null
        val locale = Locale(getLanguage(context))
        // This also changes the JVM-wide default locale, which default-locale formatting elsewhere
        // then follows.
        Locale.setDefault(locale)
        val config = Configuration(context.resources.configuration)
        // Configuration.setLocales and LocaleList exist from API 24; older versions take the
        // single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            config.setLocales(LocaleList(locale))
        } else {
            config.setLocale(locale)
        }
        return context.createConfigurationContext(config)
    }

    private fun deviceLanguage(): String {
        val config = Resources.getSystem().configuration
        @Suppress("DEPRECATION")
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) config.locales.get(0) else config.locale
        // Only the language part counts, so a Ukrainian device in any region gives "uk"; a German
        // device, or a null locale, gives "en".
        return when (locale?.language) {
            "uk" -> "uk"
            "ru" -> "ru"
            else -> "en"
        }
    }
}
