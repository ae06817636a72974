/*
 * Builds an AlertDialog around an inflated layout and returns that same view as the fragment's
 * content view. Subclasses call createDialog from onCreateDialog, which the fragment runs before
 * onCreateView. That order matters because onCreateView returns the lateinit dialogView, which is
 * only assigned inside createDialog.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.dpToPx

open class BaseDialog : DialogFragment() {
    lateinit var dialogView: View

    /**
     * width is in dp and is converted with dpToPx. A null width leaves the default width, and the
     * height always wraps its content.
     */
    fun createDialog(layoutId: Int, width: Int?): Dialog {
        val builder = AlertDialog.Builder(activity as Context)
        // Inflating with a null parent means no parent layout params are applied to the root view.
        activity?.let { dialogView = it.layoutInflater.inflate(layoutId, null, false) }
        dialogView.setBackgroundResource(R.drawable.dialog_layout_bg)
        builder.setView(dialogView)
        val dialog = builder.create()
        // Hide the window's own background so only the layout's background is visible
        dialog.window?.decorView?.background?.alpha = 0
        if (width != null) dialog.window?.setLayout(dpToPx(width), ViewGroup.LayoutParams.WRAP_CONTENT)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return dialogView
    }

}
