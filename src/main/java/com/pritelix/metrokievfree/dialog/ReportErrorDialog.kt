/*
 * Sends a free-text error report together with the device model and network operator name. The
 * send button checks for text; empty input only shows a toast. submitReport builds the request and
 * enqueues it through the injected ApiService. A "success" result shows a toast, dismisses the
 * dialog and hides the keyboard. Any other result or a failed call is logged to Crashlytics and
 * shown as a toast.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.di.ContextHelper
import com.pritelix.metrokievfree.di.AppComponentHolder
import com.pritelix.metrokievfree.download.ApiService
import com.pritelix.metrokievfree.download.ReportErrorRequest
import com.pritelix.metrokievfree.download.ReportErrorResponse
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.PreferenceHelper
import com.pritelix.metrokievfree.utils.ToastHelper
import javax.inject.Inject

class ReportErrorDialog : BaseDialog() {

    @Inject
    lateinit var apiService: ApiService

    override fun onStart() {
        super.onStart()
        activity?.let { Analytics.trackScreen(it, TAG) }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.createDialog(R.layout.report_error_dialog, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.send_report_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val editText = requireView().findViewById<EditText>(R.id.reportErrorEdittext)
                // Only zero length is rejected; text made of spaces alone counts as non-empty and
                // is sent.
                if (editText.text.isNotEmpty()) {
                    submitReport(dialog, editText.text.toString())
                } else {
                    ToastHelper.getInstance(activity).show(2, Toast.LENGTH_SHORT, getString(R.string.no_message))
                }
            }
        })
    }

    override fun onAttach(context: Context) {
        // ApiService is injected before super.onAttach, so it is set before the send button can be
        // pressed.
        AppComponentHolder.builder()
            .application(activity?.application!!)
            .contextHelper(ContextHelper(requireActivity()))
            .build()
            .inject(this)
        super.onAttach(context)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Receives the dialog captured when the button was clicked, so the reply can close that dialog
     * later.
     */
    private fun submitReport(dialog: Dialog?, message: String) {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        // For example, MANUFACTURER "Google" and MODEL "Pixel 5" give "Google Pixel 5".
        val deviceModel = "$manufacturer $model"
        // With no activity or no telephony service, the operator sent is the literal text "null".
        val telephonyManager = activity?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val operator = if (telephonyManager != null) telephonyManager.networkOperatorName else "null"
        val reportErrorRequest = ReportErrorRequest("4.4.8", deviceModel, operator, message)
        // The reply may come after the dialog has closed, so its toasts keep the activity's
        // context, which holds the app language.
        val context = requireActivity()
        // enqueue returns at once. On Android, Retrofit delivers onResponse or onFailure on the
        // main thread, so the toasts and dismiss run on the UI thread.
        apiService.reportError(reportErrorRequest)
            .enqueue(object : retrofit2.Callback<ReportErrorResponse> {
                override fun onResponse(call: retrofit2.Call<ReportErrorResponse>, response: retrofit2.Response<ReportErrorResponse>) {
                    // An unsuccessful HTTP response, or a missing body or result, gives null here
                    // and takes the failure branch.
                    val resultValue = response.body()?.result
                    if (resultValue == RESULT_SUCCESS) {
                        ToastHelper.getInstance(context).show(1, Toast.LENGTH_SHORT, context.getString(R.string.problem_sent))
                        // The isShowing check skips dismissing a dialog that the user has already
                        // closed before the reply arrived.
                        if (dialog != null && dialog.isShowing) {
                            dialog.dismiss()
                        }
                        // activity is read when the reply arrives, not when the report was sent,
                        // so it may by then be null.
                        PreferenceHelper.hideKeyboard(activity)
                    } else {
                        FirebaseCrashlytics.getInstance().log("reporterror response no success")
                        ToastHelper.getInstance(context).show(2, Toast.LENGTH_SHORT, context.getString(R.string.problem_not_sent))
                    }
                }

                // Reached on network or conversion errors; no HTTP response exists in this case.
                override fun onFailure(call: retrofit2.Call<ReportErrorResponse>, e: Throwable) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                    ToastHelper.getInstance(context).show(2, Toast.LENGTH_SHORT, context.getString(R.string.problem_not_sent))
                }
            })
    }

    companion object {

        private const val TAG = "ReportErrorDialog"
        private const val RESULT_SUCCESS = "success"
    }

}
