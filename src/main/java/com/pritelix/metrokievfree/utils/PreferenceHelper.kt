/*
 * Each accessor pairs a key with prefs, getString and putString. Writes use apply, so a read right
 * after sees the new value while the disk write happens later. Cached server data is kept as a
 * payload plus a version (exits JSON, cell-tower text, schema dirs), and each version reads as
 * NO_VERSION until first stored. Beyond storage, the object holds decode for the cell-tower text,
 * hideKeyboard and the logging helper noOp.
 */
package com.pritelix.metrokievfree.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.preference.PreferenceManager
import com.pritelix.metrokievfree.R

/**
 * The app's stored settings and cached server data, all in the default SharedPreferences. A null
 * context reads the default value and writes nothing.
 */
object PreferenceHelper {
    /**
     * These key strings are what existing installs already hold, so renaming one drops that stored
     * setting.
     */
    private const val SOURCE_URL = "source_url"
    private const val DARK_THEME = "dark_theme_mode"
    private const val EXITS_JSON = "exits_json"
    private const val EXITS_VERSION = "exits_version"
    private const val NUMBERS_EN = "numbers_en"
    private const val NUMBERS_VERSION = "numbers_version"
    private const val NUMBERS_ARRAY = "numbers_array"
    private const val SCHEMAS_SET = "schemas_set"
    private const val SCHEMAS_VERSION = "schemas_version"
    private const val SHOW_NOTIF_DISABLED = "show_notif_disabled"
    private const val INTRO_SHOWN = "intro_shown"
    /**
     * A prefix, completed by the language code in getAdvText and setAdvText.
     */
    private const val ADV_TEXT = "adv_text_"

    /**
     * Version sent to the server when nothing was downloaded yet, so any server version is newer.
     */
    private const val NO_VERSION = "0"

    private fun prefs(context: Context): SharedPreferences =
        PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * A null context and a missing key both give null, which the getters turn into their defaults.
     */
    private fun getString(context: Context?, key: String): String? =
        context?.let { prefs(it).getString(key, null) }

    /**
     * A null value removes the key, so the matching getter falls back to its default again.
     */
    private fun putString(context: Context?, key: String, value: String?) {
        context?.let { prefs(it).edit().putString(key, value).apply() }
    }

    /**
     * The server the app talks to: the saved URL, or the url_andr resource when none is saved.
     */
    @JvmStatic
    fun getSourceUrl(context: Context): String {
        val url = getString(context, SOURCE_URL)
        // A null or an empty saved URL both fall back to url_andr.
        return if (url.isNullOrEmpty()) context.getString(R.string.url_andr) else url
    }

    @JvmStatic
    fun setSourceUrl(context: Context?, url: String?) = putString(context, SOURCE_URL, url)

    /**
     * "dark", "light", "follow_system", or null when the user never chose.
     */
    @JvmStatic
    fun getDarkThemePreference(context: Context?): String? = getString(context, DARK_THEME)

    @JvmStatic
    fun setDarkThemePreference(context: Context?, value: String) = putString(context, DARK_THEME, value)

    @JvmStatic
    fun getExitsJson(context: Context?): String? = getString(context, EXITS_JSON)

    @JvmStatic
    fun setExitsJson(context: Context?, json: String) = putString(context, EXITS_JSON, json)

    @JvmStatic
    fun getExitsVersion(context: Context?): String = getString(context, EXITS_VERSION) ?: NO_VERSION

    /**
     * Passing null removes the key, which brings the version back to NO_VERSION.
     */
    @JvmStatic
    fun setExitsVersion(context: Context?, version: String?) = putString(context, EXITS_VERSION, version)

    /**
     * The cell-tower text as the server sent it, still encoded; decode turns it into plain text.
     */
    @JvmStatic
    fun getNumbersEn(context: Context?): String? = getString(context, NUMBERS_EN)

    @JvmStatic
    fun setNumbersEn(context: Context?, numbers: String) = putString(context, NUMBERS_EN, numbers)

    @JvmStatic
    fun getNumbersVersion(context: Context?): String = getString(context, NUMBERS_VERSION) ?: NO_VERSION

    @JvmStatic
    fun setNumbersVersion(context: Context?, version: String?) = putString(context, NUMBERS_VERSION, version)

    /**
     * The phone numbers of the advertising contact as one JSON array string, or "" when none are
     * stored.
     */
    @JvmStatic
    fun getNumbersArray(context: Context?): String = getString(context, NUMBERS_ARRAY) ?: ""

    @JvmStatic
    fun setNumbersArray(context: Context?, json: String) = putString(context, NUMBERS_ARRAY, json)

    /**
     * The schema dirs already downloaded. A copy, so callers may change it.
     */
    @JvmStatic
    fun getSchemasSet(context: Context?): MutableSet<String> =
        HashSet(context?.let { prefs(it).getStringSet(SCHEMAS_SET, null) } ?: emptySet<String>())

    @JvmStatic
    fun setSchemasSet(context: Context?, dirs: Set<String>?) {
        // Both getSchemasSet and this method copy, so no caller's set is the one SharedPreferences
        // holds, whose returned instance must not be modified; a null set removes the key.
        context?.let { prefs(it).edit().putStringSet(SCHEMAS_SET, dirs?.let { d -> HashSet(d) }).apply() }
    }

    @JvmStatic
    fun getSchemasVersion(context: Context?): String = getString(context, SCHEMAS_VERSION) ?: NO_VERSION

    @JvmStatic
    fun setSchemasVersion(context: Context?, version: String?) = putString(context, SCHEMAS_VERSION, version)

    /**
     * Whether the app may still ask to enable notifications; false once the user opted out.
     */
    @JvmStatic
    fun getShowNotifDisabled(context: Context?): Boolean =
        context?.let { prefs(it).getBoolean(SHOW_NOTIF_DISABLED, true) } ?: true

    @JvmStatic
    fun setShowNotifDisabled(context: Context?, show: Boolean) {
        context?.let { prefs(it).edit().putBoolean(SHOW_NOTIF_DISABLED, show).apply() }
    }

    /**
     * This is false for a null context as well as before setIntroShown(true).
     */
    @JvmStatic
    fun isIntroShown(context: Context?): Boolean =
        context?.let { prefs(it).getBoolean(INTRO_SHOWN, false) } ?: false

    @JvmStatic
    fun setIntroShown(context: Context?, shown: Boolean) {
        context?.let { prefs(it).edit().putBoolean(INTRO_SHOWN, shown).apply() }
    }

    /**
     * The advertising text for "en", "uk" or "ru", or "" when the server sent none.
     */
    @JvmStatic
    fun getAdvText(context: Context?, language: String): String = getString(context, ADV_TEXT + language) ?: ""

    /**
     * The key is the prefix plus the language code, so each language has its own entry; a null
     * text removes it.
     */
    @JvmStatic
    fun setAdvText(context: Context?, language: String, text: String?) = putString(context, ADV_TEXT + language, text)

    /**
     * The server's cell-tower text is a String written by SerialCodec.serialize. Returns null when
     * the text is not in that form.
     */
    @JvmStatic
    fun decode(text: String): String? {
        // A deserialize failure is logged with its exception before null is returned; a result
        // that is not a String gives null through as? without a log.
        return try {
            SerialCodec.deserialize(text) as? String
        } catch (e: Exception) {
            Log.w("PreferenceHelper", "cannot decode the cell-tower text", e)
            null
        }
    }

    @JvmStatic
    fun hideKeyboard(activity: Activity?) {
        if (activity == null) return
        // The token comes from the focused view, or from the decor view when nothing has focus;
        // without an input service or a token, nothing is hidden.
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        val token = (activity.currentFocus ?: activity.window?.decorView)?.windowToken
        if (imm != null && token != null) imm.hideSoftInputFromWindow(token, 0)
    }

    /**
     * Logs a case the caller only reports and otherwise ignores.
     */
    @JvmStatic
    fun noOp(tag: String, kind: String, message: String) {
        // Writes "kind: message" at debug level under the caller's tag.
        Log.d(tag, "$kind: $message")
    }
}
