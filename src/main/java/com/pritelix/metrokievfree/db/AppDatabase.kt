/*
 * Keeps one process-wide Room database for the history table, plus a LiveData flag that turns true
 * once the database file is known to exist. getDatabase builds the instance under a lock, stores
 * it, and then sets the flag if the file is already on disk. On a first install, Room creates the
 * file later, on first open, and CreateCallback then sets the flag through the stored instance.
 */
package com.pritelix.metrokievfree.db

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [FromToHistory::class], version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun getHistoryDao(): HistoryDao

    /**
     * Starts with no value and is only ever set to true; HistoryRepository holds back history
     * while the value is null.
     */
    private val databaseExists = MutableLiveData<Boolean>()

    private fun setExistsFlag() {
        // Room opens the file, and so runs CreateCallback, on a background thread, where
        // setValue would throw; postValue delivers in order on the main thread.
        databaseExists.postValue(true)
    }

    private fun checkDatabaseFile(context: Context) {
        if (context.getDatabasePath(DATABASE_NAME).exists()) setExistsFlag()
    }

    fun getDatabaseExists(): LiveData<Boolean> {
        return databaseExists
    }

    companion object {
        /**
         * Volatile so that the unlocked first read in getDatabase sees an instance that another
         * thread stored.
         */
        @Volatile
        private var INSTANCE: AppDatabase? = null

        private const val DATABASE_NAME = "metro-kiev-db"

        fun getInstance() = INSTANCE

        private fun setInstance(database: AppDatabase) {
            INSTANCE = database
        }

        private fun checkDatabaseFileOf(database: AppDatabase, context: Context) {
            database.checkDatabaseFile(context)
        }

        private fun markExists(database: AppDatabase) {
            database.setExistsFlag()
        }

        private fun buildDatabase(context: Context): AppDatabase {
            val builder = Room.databaseBuilder(
                context.applicationContext,
                AppDatabase::class.java,
                DATABASE_NAME
            )

            // A version change with no migration drops and rebuilds the tables instead of failing.
            return builder.addCallback(CreateCallback(context))
                .fallbackToDestructiveMigration()
                .build()
        }

        fun getDatabase(context: Context): AppDatabase {
            return getInstance() ?: synchronized(this) {
                getInstance() ?: buildDatabase(context).also {
                    setInstance(it)
                    // Must follow setInstance, because build does not open the file, so on a first
                    // install it is still missing here.
                    checkDatabaseFileOf(it, context)
                }
            }
        }

        private class CreateCallback(private val context: Context) : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // getDatabase returns the stored instance here, since onCreate only runs when that
                // instance first opens the file.
                markExists(getDatabase(context))
            }
        }
    }
}
