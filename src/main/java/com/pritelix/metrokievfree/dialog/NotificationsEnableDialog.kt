/*
 * Tells the user that notifications are off and offers two buttons, each of which dismisses the
 * dialog after acting. One button passes false to PreferenceHelper.setShowNotifDisabled. The other
 * opens the system notification settings through NotificationHelper.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.NotificationHelper
import com.pritelix.metrokievfree.utils.PreferenceHelper

class NotificationsEnableDialog : BaseDialog() {
    override fun onStart() {
        super.onStart()

        activity?.let { Analytics.trackScreen(it, "NotificationsEnableDialog") }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.createDialog(R.layout.notifications_disabled_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<MaterialButton>(R.id.disableButton).setOnClickListener {
            // Stores false for this flag before closing, so it is written even though the dialog
            // disappears at once.
            PreferenceHelper.setShowNotifDisabled(activity, false)
            dismiss()
        }

        requireView().findViewById<MaterialButton>(R.id.settingsButton).setOnClickListener {
            NotificationHelper.openNotificationSettings(activity)
            dismiss()
        }
    }
}
