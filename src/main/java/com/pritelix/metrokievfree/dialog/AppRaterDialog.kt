/*
 * Shows a prompt asking the user to rate the app. It reuses the exit dialog layout and replaces
 * its title, text and two button labels. The remind button only closes the prompt. The rate button
 * stores a "dontshowagain" flag in the "apprater" preferences, opens the app's store page through
 * a market URI, and then closes. A screen view is sent to analytics each time the dialog starts.
 */
package com.pritelix.metrokievfree.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics

internal class AppRaterDialog : MainDialog() {

  override fun onStart() {
    super.onStart()
    activity?.let { Analytics.trackScreen(it, "AppRaterDialog") }
  }

  /**
   * A null width keeps the dialog window's default width.
   */
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
      super.createDialog(R.layout.exit_app_dialog, null)

  @SuppressLint("CommitPrefEdits")
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    // The editor is null when the fragment has no context, and then the flag is not saved. It is
    // created once here and reused by the click listener.
    val editor = context?.getSharedPreferences("apprater", Context.MODE_PRIVATE)?.edit()
    view.findViewById<TextView>(R.id.txtDialogTitle).text = getString(R.string.rate_metrokiev)
    view.findViewById<TextView>(R.id.textView).text = getString(R.string.ifyouenjoyusing)
    view.findViewById<MaterialButton>(R.id.cancelBtn).text = getString(R.string.remind)
    view.findViewById<MaterialButton>(R.id.cancelBtn).setOnClickListener {
      dismiss()
    }
    view.findViewById<MaterialButton>(R.id.exitBtn).text = getString(R.string.rate_app)
    view.findViewById<MaterialButton>(R.id.exitBtn).setOnClickListener {
      editor?.apply {
        putBoolean("dontshowagain", true)
        // commit writes synchronously, so the flag is stored before the store activity is
        // launched.
        commit()
      }
      context?.let {
        // The package name makes the URI point at this app's own listing.
        val uri: Uri = Uri.parse("market://details?id=${it.packageName}")
        // Without a store app nothing opens.
        try {
          startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: ActivityNotFoundException) {
        }
      }
      // The dialog closes whether or not a store app handled the intent.
      dismiss()
    }
  }

}
