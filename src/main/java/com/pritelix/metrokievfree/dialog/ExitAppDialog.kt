/*
 * Confirmation dialog for leaving the app. Cancel only dismisses it, while exit posts ExitAppEvent
 * for a subscriber to act on. The isDont flag is set through newInstance and kept across
 * recreation by onSaveInstanceState. It decides whether an ad is attached to the dialog's
 * adContainer.
 */
package com.pritelix.metrokievfree.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.pritelix.metrokievfree.MyApplication
import com.pritelix.metrokievfree.R
import com.pritelix.metrokievfree.utils.Analytics
import com.pritelix.metrokievfree.utils.ExitAppEvent
import org.greenrobot.eventbus.EventBus

class ExitAppDialog : BaseDialog() {
    companion object {
        fun newInstance(isDont:Boolean): ExitAppDialog {
            val dialog = ExitAppDialog()
            val bundle = Bundle()
            bundle.putBoolean("dont",isDont)
            dialog.arguments = bundle
            return dialog
        }
    }
    private var isDont = false //Флаг для убирания рекламы
    override fun onResume() {
        super.onResume()
        activity?.let {
            Analytics.trackScreen(it, "ExitAppDialog")
        }
    }
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("dont", isDont)
    }

    /**
     * The saved state is read after the arguments, so after recreation the saved value wins. Both
     * default to false when the key is absent.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
         if (arguments != null) {
             isDont = arguments!!.getBoolean("dont")
        }
        savedInstanceState?.let {
            isDont = savedInstanceState.getBoolean("dont")
        }
        return createDialog(R.layout.exit_app_dialog,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.cancelBtn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Allowing state loss keeps the dismiss from throwing if the state was already
                // saved.
                dismissAllowingStateLoss()
            }
        })

        view.findViewById<View>(R.id.exitBtn).setOnClickListener(ExitClickListener)
        if(!isDont){
            MyApplication.getInstance().attachAdTo(view.findViewById<ViewGroup>(R.id.adContainer),null)
        }
    }
    /**
     * A single stateless listener object shared by every instance. It does not dismiss the dialog
     * itself.
     */
    internal object ExitClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            EventBus.getDefault().post(ExitAppEvent())
        }
    }
}
