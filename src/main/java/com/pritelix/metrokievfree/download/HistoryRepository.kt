/*
 * Serves saved from/to history as LiveData and writes through HistoryDao. Inserts run in a Room
 * transaction, persistHistory writes the cached list back with replace-on-conflict, and
 * clearHistory empties every table.
 */
package com.pritelix.metrokievfree.download

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.pritelix.metrokievfree.db.AppDatabase
import com.pritelix.metrokievfree.db.FromToHistory

class HistoryRepository(private val appDatabase: AppDatabase) {
    private val history = MediatorLiveData<List<FromToHistory>>()

    init {
        this.history.addSource(appDatabase.getHistoryDao().getAll()) {
            // The flag is not a source itself, so a list skipped here only arrives with the next
            // table change.
            if (appDatabase.getDatabaseExists().value != null) {
                this.history.value = it
            }
        }
    }

    fun insertHistory(history: FromToHistory) {
        appDatabase.runInTransaction(object : Runnable {
            override fun run() {
                appDatabase.getHistoryDao().insert(history)
            }
        })
    }

    fun persistHistory() {
        appDatabase.getHistoryDao().replaceAll(this.history.value)
    }

    fun clearHistory() {
        appDatabase.clearAllTables()
    }

    fun getHistory(): LiveData<List<FromToHistory>> {
        return history
    }
}
