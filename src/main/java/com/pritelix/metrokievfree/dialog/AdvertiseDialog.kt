/*
 * Shows an advertising dialog whose text depends on the app language and offers two actions,
 * contacting and calling. The message source is chosen by language code, with a built-in
 * description used when that text is empty. The next button starts a contact through ContactHelper
 * and closes the dialog. The call button is hidden when no phone numbers are stored; otherwise it
 * records the click and opens the call dialog through DialogLauncher.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.ContactHelper
import com.pritelix.metrokievfree.utils.LocaleHelper
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.Utils

class AdvertiseDialog : MainDialog() {

    override fun onResume() {
        super.onResume()
        activity?.let { Analytics.trackScreen(it, "AdvertiseDialog") }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.createDialog(R.layout.adv_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only "uk" and "ru" have their own text; any other language code, including an
        // unrecognised one, gets the English text.
        val txtMessage = when (LocaleHelper.getLanguage(activity)) {
            "uk" -> Utils.getAdvTextUk(activity)
            "ru" -> Utils.getAdvTextRu(activity)
            else -> Utils.getAdvTextEn(activity)
        }
        // An empty message falls back to the default description string resource, so the text view
        // is never left blank.
        if (txtMessage.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.descriptionTextView).text = txtMessage
        } else {
            requireView().findViewById<TextView>(R.id.descriptionTextView).setText(R.string.default_adv_description)
        }

        requireView().findViewById<MaterialButton>(R.id.nextButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses the context of the view passed to onViewCreated, then dismisses the dialog
                // after the contact call returns.
                ContactHelper(view.context).contact()
                dismiss()
            }
        })

        val numbers = PreferenceHelper.getNumbersArray(context)
        // With no stored numbers the call button is removed from the layout, so no click listener
        // is attached.
        if (numbers.isEmpty()) {
            requireView().findViewById<Button>(R.id.callBtn).visibility = View.GONE
        } else {
            requireView().findViewById<MaterialButton>(R.id.callBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The tracked button name is the resource entry name of the clicked view's id,
                    // with "call list" as the category.
                    Analytics.trackButtonClick(resources.getResourceEntryName(v.id), "call list")
                    DialogLauncher.showCallDialog(activity as AppCompatActivity?)
                }
            })
        }
    }
}
