/*
 * Shows the app's settings screen from an XML preference resource and turns taps on its entries
 * into actions. Creation inflates the screen and drops the dark theme entry on old platforms, and
 * each resume logs the screen to analytics. Clicks are matched by preference key: checkbox keys
 * post their new checked state as EventBus events, and the other keys log a button click and open
 * a dialog, the intro activity or a share flow. Every click is finally passed on to the base
 * class.
 */
package com.pritelix.metrokievfree

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import com.pritelix.metrokievfree.dialog.DialogLauncher
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.ArrivalTimeEvent
import com.pritelix.metrokievfree.utils.ContactHelper
import com.pritelix.metrokievfree.utils.FlagHolder
import com.pritelix.metrokievfree.utils.MyPreference
import com.pritelix.metrokievfree.utils.RemoveAdsEvent
import com.pritelix.metrokievfree.utils.ToggleHolder
import org.greenrobot.eventbus.EventBus

class SettingsFragment : PreferenceFragmentCompat() {

    override fun onResume() {
        super.onResume()
        // The property is copied into a local val so the null check smart-casts; the activity
        // getter can change between reads.
        val activity = activity
        if (activity != null) {
            Analytics.trackScreen(activity, "SettingsDialog")
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences, rootKey)
        // The dark theme option is not offered below Lollipop
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Both lookups search the whole preference screen, and the entry is then removed from
            // its category rather than from the root.
            val darkThemePreference: MyPreference? = preferenceScreen.findPreference<MyPreference>("dark_theme_preference")
            val settingsCategory = preferenceScreen.findPreference<PreferenceCategory>("settings_category")
            settingsCategory?.removePreference(darkThemePreference!!)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root view is painted with the app's backgroundColor, resolved through the view's own
        // context.
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.backgroundColor))
    }


    /**
     * The host must be an AppCompatActivity, because the dialog branches cast to it. Unknown or
     * null keys fall through to the base class.
     */
    override fun onPreferenceTreeClick(preference: Preference?): Boolean {
        val key = preference?.key
        if (key != null) {
            // A checkbox preference has already toggled itself before this callback runs. So
            // isChecked is the new value: a tap on an unchecked box posts true.
            when (key) {
                "time_details_preference" -> EventBus.getDefault()
                    .post(FlagHolder((preference as CheckBoxPreference).isChecked))
                "arrival_time_preference" -> EventBus.getDefault()
                    .post(ArrivalTimeEvent((preference as CheckBoxPreference).isChecked))
                "remove_ads_preference" -> {
                    // The entry name of this fragment's id is used as the button identifier, with
                    // a fixed label for each action.
                    Analytics.trackButtonClick(
                        resources.getResourceEntryName(
                            id
                        ), "remove ads"
                    )
                    EventBus.getDefault().post(RemoveAdsEvent())
                }
                "auto_select_preference" -> EventBus.getDefault()
                    .post(ToggleHolder((preference as CheckBoxPreference).isChecked))
                "advertise_preference" -> {
                    Analytics.trackButtonClick(
                        resources.getResourceEntryName(
                            id
                        ), "advertise dialog"
                    )
                    DialogLauncher.showAdvDialog(activity as AppCompatActivity)
                }
                "reportError_preference" -> {
                    Analytics.trackButtonClick(
                        resources.getResourceEntryName(
                            id
                        ), "report error"
                    )
                    DialogLauncher.showReportErrorDialog(activity as AppCompatActivity)
                }
                "language_preference" -> DialogLauncher.showLanguageDialog(activity as AppCompatActivity)
                "intro_preference" -> {
                    Analytics.trackButtonClick(
                        resources.getResourceEntryName(
                            id
                        ), "open intro"
                    )
                    startActivity(Intent(activity, IntroActivity::class.java).apply {
                        putExtra(IntroActivity.IS_FIRST_START, true)
                    })
                }
                "dark_theme_preference" -> DialogLauncher.showDarkThemeDialog(activity as AppCompatActivity)
                "share_preference" -> ContactHelper(activity as Context).share()
            }
        }
        // The base class supplies the return value, so this method never marks a click as consumed
        // by itself.
        return super.onPreferenceTreeClick(preference)
    }
}
