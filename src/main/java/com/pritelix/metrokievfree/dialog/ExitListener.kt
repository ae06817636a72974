/*
 * Callback fired after the user picks an exit.
 */
package com.pritelix.metrokievfree.dialog

interface ExitListener {
    fun onExitSelected()
}
