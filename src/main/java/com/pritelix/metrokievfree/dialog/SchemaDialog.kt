/*
 * Base for dialogs that report to their host through ExitListener. onAttach requires the host
 * context to implement it, otherwise it throws, and onDetach clears the listener.
 */
package com.pritelix.metrokievfree.dialog

import android.content.Context

open class SchemaDialog : BaseDialog() {
    var exitListener: ExitListener? = null
        private set
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ExitListener) {
            exitListener = context
        } else {
            throw RuntimeException("$context must implement ExitListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        exitListener = null
    }
}
