/*
 * Reads and writes the route history kept in the FromToHistory table. Both write methods share one
 * insertion adapter, whose INSERT OR REPLACE statement binds the three fields in column order, and
 * each call runs inside its own transaction. getAll hands back LiveData that runs its query again
 * whenever the invalidation tracker reports a change to FromToHistory.
 */
package com.pritelix.metrokievfree.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class HistoryDao_Impl implements HistoryDao {
    /**
     * All statements, transactions and the invalidation tracker go through this database.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<FromToHistory> __insertionAdapterOfFromToHistory;

    private final EntityDeletionOrUpdateAdapter<FromToHistory> __deletionAdapterOfFromToHistory;

    public HistoryDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The adapters are built once per DAO and reuse their prepared statement across calls.
        this.__insertionAdapterOfFromToHistory = new EntityInsertionAdapter<FromToHistory>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a historyId of 0 into NULL, so SQLite assigns a new AUTOINCREMENT
                // id. With OR REPLACE and the unique pair index, saving pair (3, 7) again deletes
                // the old row and adds it under a new id above every id used so far. For example,
                // with ids 1 to 5 used, the pair gets id 6 and becomes the newest.
                return "INSERT OR REPLACE INTO `FromToHistory`(`historyId`,`from_station`,`to_station`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FromToHistory value) {
                // Indices 1 to 3 follow the placeholder order in the SQL. A historyId other than 0
                // is bound as it is, so the row keeps that id and replaces any row already holding
                // it.
                stmt.bindLong(1, value.getHistoryId());
                stmt.bindLong(2, value.getFromStation());
                stmt.bindLong(3, value.getToStation());
            }
        };
        this.__deletionAdapterOfFromToHistory = new EntityDeletionOrUpdateAdapter<FromToHistory>(__db) {
            @Override
            public String createQuery() {
                // Matches on historyId only. The station values of the passed object play no part.
                return "DELETE FROM `FromToHistory` WHERE `historyId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, FromToHistory value) {
                stmt.bindLong(1, value.getHistoryId());
            }
        };
    }

    @Override
    public void insert(FromToHistory history) {
        // Blocking call: it fails if made inside a suspending transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // endTransaction in finally rolls back unless setTransactionSuccessful was reached, so
            // a failed insert leaves the table unchanged.
            __insertionAdapterOfFromToHistory.insert(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public LiveData<List<FromToHistory>> getAll() {
        // The newest 10 rows by id. Because re-saving a pair gives it a new id, the most recently
        // used routes come first.
        final String _sql = "SELECT * FROM FromToHistory ORDER BY historyId DESC LIMIT 10";
        // No arguments are bound, since the query has no placeholders, and every run of the
        // callable below reuses this same statement object.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The callable runs again each time FromToHistory changes while the LiveData is observed.
        // false means it is not wrapped in a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"FromToHistory"}, false, new Callable<List<FromToHistory>>() {
            @Override
            public List<FromToHistory> call() {
                final Cursor _cursor = DBUtil.query(__db, _statement, false);
                try {
                    // Column positions are looked up by name once per run, so the column order of
                    // SELECT * does not matter; a missing column throws IllegalArgumentException.
                    final int _cursorIndexOfHistoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "historyId");
                    final int _cursorIndexOfFromStation = CursorUtil.getColumnIndexOrThrow(_cursor, "from_station");
                    final int _cursorIndexOfToStation = CursorUtil.getColumnIndexOrThrow(_cursor, "to_station");
                    // The row count is used only as the initial list capacity. With an empty table
                    // the list is empty.
                    final List<FromToHistory> _result = new ArrayList<FromToHistory>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FromToHistory _item;
                        final int _tmpHistoryId;
                        // The columns are NOT NULL, so getInt needs no null check.
                        _tmpHistoryId = _cursor.getInt(_cursorIndexOfHistoryId);
                        final int _tmpFromStation;
                        _tmpFromStation = _cursor.getInt(_cursorIndexOfFromStation);
                        final int _tmpToStation;
                        _tmpToStation = _cursor.getInt(_cursorIndexOfToStation);
                        // Rows are added in query order, newest id first, and there are at most 10
                        // of them.
                        _item = new FromToHistory(_tmpHistoryId,_tmpFromStation,_tmpToStation);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every run. The statement is kept for later runs and
                    // is released only when this callable is finalized.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void replaceAll(List<FromToHistory> history) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction, so on failure none of its rows is
            // saved. Each row goes through the same INSERT OR REPLACE, so entries with historyId 0
            // get rising new ids in list order, and the last one becomes the newest.
            __insertionAdapterOfFromToHistory.insert(history);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }
}
