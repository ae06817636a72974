/*
 * Filter for ActionEntry lists. For id "7", "removeAdv-7" is kept, "removeAdv-8" is dropped, and
 * actions without either prefix are kept.
 */
package com.pritelix.metrokievfree.download

import com.pritelix.metrokievfree.model.ActionEntry

internal class ActionFilter(private val id: String) : (ActionEntry) -> Boolean {
    override fun invoke(entry: ActionEntry): Boolean {

        return when {
            entry.action == "defaultAdv-$id" || entry.action == "removeAdv-$id" -> true
            entry.action.startsWith("defaultAdv") || entry.action.startsWith("removeAdv") -> false
            else -> true
        }
    }
}
