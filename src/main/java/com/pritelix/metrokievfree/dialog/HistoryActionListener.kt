package com.pritelix.metrokievfree.dialog

import java.util.Date

/**
 * Callbacks for item actions. Each int is the index of the item acted on.
 */
interface HistoryActionListener {
    fun onItemRemove(position: Int)
    fun onItemEdit(position: Int)
    fun onItemSelect(position: Int)
    fun onItemOpen(position: Int)
    fun onItemShare(position: Int)
    fun onDateChanged(date: Date)
}
