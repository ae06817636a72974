/*
 * Lets the user choose a light, dark or system-following theme. onViewCreated first checks the
 * radio button that matches the stored preference string. A change listener then saves the new
 * string, applies the matching AppCompatDelegate night mode, closes the dialog and posts
 * DarkThemeChangedEvent. The strings "dark", "light" and "follow_system" link the preference to
 * the buttons, so both when blocks must use the same values.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import androidx.appcompat.app.AppCompatDelegate
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.DarkThemeChangedEvent
import com.pritelix.metrokievfree.utils.PreferenceHelper
import org.greenrobot.eventbus.EventBus

class DarkThemeDialog : BaseDialog() {
    override fun onResume() {
        super.onResume()
        activity?.let {
            Analytics.trackScreen(it, "DarkThemeDialog")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return createDialog(R.layout.dark_theme_dialog,300)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null or unrecognised stored value leaves no button checked.
        val darkTheme = PreferenceHelper.getDarkThemePreference(context)
        darkTheme?.let {
            when (darkTheme) {
                "dark" -> view.findViewById<RadioGroup>(R.id.dark_theme_group).check(R.id.dark_yes)
                "light" -> view.findViewById<RadioGroup>(R.id.dark_theme_group).check(R.id.dark_no)
                "follow_system" -> view.findViewById<RadioGroup>(R.id.dark_theme_group).check(R.id.dark_follow_system)
            }
        }
        // The follow-system option is hidden below Android 9 (API 28). A stored "follow_system" is
        // still checked above before the button is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            view.findViewById<View>(R.id.dark_follow_system).visibility=View.GONE
        }
        // The listener is attached only after the initial check, so restoring the saved choice
        // does not save it again, reapply the night mode or dismiss the dialog.
        view.findViewById<RadioGroup>(R.id.dark_theme_group).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
                when (checkedId) {
                    R.id.dark_yes -> {
                        PreferenceHelper.setDarkThemePreference(context,"dark")
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
                    }
                    R.id.dark_no -> {
                        PreferenceHelper.setDarkThemePreference(context,"light")
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
                    }
                    R.id.dark_follow_system -> {
                        PreferenceHelper.setDarkThemePreference(context,"follow_system")
                        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
                    }
                }
                // Every selection change closes the dialog first, then notifies subscribers of the
                // new mode. The fragment is removed at once, so the recreation that the new mode
                // brings does not restore it.
                dismiss()
                EventBus.getDefault().post(DarkThemeChangedEvent())

            }
        })
        // Tapping outside the dialog closes it and leaves the theme unchanged.
        dialog?.setCanceledOnTouchOutside(true)
    }
}
