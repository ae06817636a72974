/*
 * Creates and opens the SQLite database behind the station-history table through Room's open
 * helper. createOpenHelper wires a RoomOpenHelper delegate that builds or drops the FromToHistory
 * table and its unique index, passes create and open events to registered callbacks, and after a
 * migration checks that the table matches the expected schema. When the database opens, it is
 * stored and the invalidation tracker starts; that tracker watches only FromToHistory.
 * getHistoryDao builds one HistoryDao_Impl on first use and shares it, and clearAllTables empties
 * the table.
 */
package com.pritelix.metrokievfree.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked first check in getHistoryDao sees a fully built instance when
     * another thread created it.
     */
    private volatile HistoryDao _historyDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version. The two strings after the delegate are
        // the identity hash and legacy hash that RoomOpenHelper compares with the value stored in
        // room_master_table on each open.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `FromToHistory` (`historyId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `from_station` INTEGER NOT NULL, `to_station` INTEGER NOT NULL)");
                // The unique index lets each from_station/to_station pair appear in at most one
                // row.
                _db.execSQL("CREATE UNIQUE INDEX `index_FromToHistory_from_station_to_station` ON `FromToHistory` (`from_station`, `to_station`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the identity hash that RoomOpenHelper reads back on later opens.
                // INSERT OR REPLACE keeps exactly one such row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1a2a659b330dbd71824528f0b756fe7')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only FromToHistory is dropped here, so room_master_table survives a destructive
                // rebuild.
                _db.execSQL("DROP TABLE IF EXISTS `FromToHistory`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored before the tracker starts and before callbacks run, so
                // both see an open, usable database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's FTS content-sync triggers before migration steps run. This
                // database has no FTS table.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                final HashMap<String, TableInfo.Column> _columnsFromToHistory = new HashMap<String, TableInfo.Column>(3);
                // In TableInfo.Column, true means NOT NULL. The last argument is the column's
                // position in the primary key: 1 for historyId, and 0 for columns outside the key.
                _columnsFromToHistory.put("historyId", new TableInfo.Column("historyId", "INTEGER", true, 1));
                _columnsFromToHistory.put("from_station", new TableInfo.Column("from_station", "INTEGER", true, 0));
                _columnsFromToHistory.put("to_station", new TableInfo.Column("to_station", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysFromToHistory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesFromToHistory = new HashSet<TableInfo.Index>(1);
                _indicesFromToHistory.add(new TableInfo.Index("index_FromToHistory_from_station_to_station", true, Arrays.asList("from_station", "to_station")));
                final TableInfo _infoFromToHistory = new TableInfo("FromToHistory", _columnsFromToHistory, _foreignKeysFromToHistory, _indicesFromToHistory);
                // The real schema is read from SQLite. equals compares columns, foreign keys and
                // indices, so a migration that left the index non-unique, for example, makes this
                // check throw.
                final TableInfo _existingFromToHistory = TableInfo.read(_db, "FromToHistory");
                if (!_infoFromToHistory.equals(_existingFromToHistory)) {
                    throw new IllegalStateException("Migration didn't properly handle FromToHistory(com.pritelix.metrokievfree.db.FromToHistory).\n"
                            + " Expected:\n" + _infoFromToHistory + "\n"
                            + " Found:\n" + _existingFromToHistory);
                }
            }
        }, "e1a2a659b330dbd71824528f0b756fe7", "4955116c187218123795a54bdd5b2a7e");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
                .builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper comes from the configured factory. The file is opened only when a readable or
        // writable database is first requested.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public void clearAllTables() {
        // Empties the history table in one transaction, then checkpoints and vacuums the file as
        // Room's generated code does.
        super.assertNotMainThread();
        // Throws when called on the main thread. All rows go inside one transaction, so a failure
        // leaves the table unchanged.
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `FromToHistory`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL checkpoint runs after the transaction ends so the deletes reach the main
            // file. VACUUM is skipped while a caller's outer transaction is still open, because
            // SQLite refuses VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // With no shadow tables or views, both maps stay empty. Observers are told only of changes
        // to FromToHistory.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "FromToHistory");
    }

    @Override
    public HistoryDao getHistoryDao() {
        // Double-checked locking: most calls return here without locking, and the synchronized
        // block ensures only one DAO instance is ever created.
        if (_historyDao != null) {
            return _historyDao;
        } else {
            synchronized (this) {
                if (_historyDao == null) {
                    _historyDao = new HistoryDao_Impl(this);
                }
                return _historyDao;
            }
        }
    }
}
