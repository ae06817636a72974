/*
 * Room row for one from/to station pair; the secondary constructor passes id 0, which Room treats
 * as unset and autogenerates.
 */
package com.pritelix.metrokievfree.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "history")
data class FromToHistory(@PrimaryKey(autoGenerate = true) val historyId: Int,
                         val fromStation: Int,
                         val toStation: Int) {
    constructor(
        fromStation: Int, toStation: Int) : this(0, fromStation, toStation)
}
