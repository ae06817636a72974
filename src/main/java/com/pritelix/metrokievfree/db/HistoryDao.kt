/*
 * Room access to the history table; getAll's LiveData is re-queried on table changes, and
 * replaceAll overwrites rows with the same historyId.
 */
package com.pritelix.metrokievfree.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface HistoryDao {
    @Query("SELECT * FROM history")
    fun getAll(): LiveData<List<FromToHistory>>

    @Insert
    fun insert(history: FromToHistory)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun replaceAll(history: List<FromToHistory>?)
}
