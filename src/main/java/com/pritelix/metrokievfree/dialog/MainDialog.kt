/*
 * Base for dialogs that report to their host through HistoryActionListener. onAttach takes the
 * host context as the listener and throws if it does not implement it. onDetach clears the
 * listener again, so callers use ?.
 */
package com.pritelix.metrokievfree.dialog

import android.content.Context

open class MainDialog : BaseDialog() {
    var mainListener: HistoryActionListener? = null
        private set
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is HistoryActionListener) {
            mainListener = context
        } else {
            throw RuntimeException("$context must implement HistoryActionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mainListener = null
    }
}
