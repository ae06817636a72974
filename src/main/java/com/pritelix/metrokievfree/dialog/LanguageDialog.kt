/*
 * Lets the user switch the app language between Ukrainian, Russian and English using a radio
 * group. onViewCreated first checks the button for the stored language and only then installs the
 * change listener. A new choice saves the language code through LocaleHelper, cancels the dialog
 * and posts a LanguageChangedEvent on the default EventBus.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.RadioGroup
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.LanguageChangedEvent
import com.pritelix.metrokievfree.utils.LocaleHelper
import org.greenrobot.eventbus.EventBus

class LanguageDialog : BaseDialog() {
    override fun onStart() {
        super.onStart()
        activity?.let { Analytics.trackScreen(it, "LanguageDialog") }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return super.createDialog(R.layout.language_dialog, 200)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any stored value other than "uk" or "ru" shows English as selected.
        when (LocaleHelper.getLanguage(context)) {
            "uk" -> requireView().findViewById<RadioGroup>(R.id.languageGroup).check(R.id.ukr)
            "ru" -> requireView().findViewById<RadioGroup>(R.id.languageGroup).check(R.id.rus)
            else -> requireView().findViewById<RadioGroup>(R.id.languageGroup).check(R.id.eng)
        }


        // Registered after the initial check, so presetting the selection neither saves anything
        // nor posts an event.
        requireView().findViewById<RadioGroup>(R.id.languageGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rus -> LocaleHelper.setLanguage(context, "ru")
                R.id.ukr -> LocaleHelper.setLanguage(context, "uk")
                R.id.eng -> LocaleHelper.setLanguage(context, "en")
            }
            // The dialog is cancelled before the event is posted.
            dialog?.cancel()
            // Let the rest of the app react to the new language
            EventBus.getDefault().post(LanguageChangedEvent())
        }

        // A tap outside the dialog also closes it without changing the language.
        dialog?.setCanceledOnTouchOutside(true)
    }


}
