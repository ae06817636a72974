package com.pritelix.metrokievfree.dialog

import android.content.Context

open class SchemaDialog : BaseDialog() {
    var schemaListener: ExitListener? = null
        private set
    /**
     * The host activity must implement ExitListener, or attaching throws.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ExitListener) {
            schemaListener = context
        } else {
            throw RuntimeException("$context must implement SchemaDialogClickListener")
        }
    }

    /**
     * Cleared so the dialog keeps no reference to the activity once detached.
     */
    override fun onDetach() {
        super.onDetach()
        schemaListener = null
    }
}
