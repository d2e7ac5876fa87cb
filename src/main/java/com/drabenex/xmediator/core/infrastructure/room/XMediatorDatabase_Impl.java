/*
 * Provides the concrete Room database, which holds one table, waterfall_results, and hands out a
 * single WaterfallResultDao_Impl. createOpenHelper supplies the callbacks that Room's open helper
 * drives. They create the table and the room_master_table identity row when the database is first
 * created, check on open that the table on disk has the expected columns, and drop the table on a
 * destructive migration. The invalidation tracker watches waterfall_results and clearAllTables
 * empties it. The remaining overrides report that no type converters, auto-migration specs or auto
 * migrations are needed.
 */
package com.drabenex.xmediator.core.infrastructure.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room database over waterfall_results, written the way the Room compiler writes it (no annotation
 * processor runs in this build).
 */
public final class XMediatorDatabase_Impl extends XMediatorDatabase {
    /**
     * Created lazily by waterfallResultDao. It is volatile so that a thread which sees it as
     * non-null outside the lock also sees a fully built instance.
     */
    public volatile WaterfallResultDao_Impl waterfallResultDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 passed to Delegate is the schema version given to the open helper, matching
        // version = 1 on XMediatorDatabase.
        final RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // The column types and NOT NULL flags must agree with the columns checked in
                // onValidateSchema and with the bindings in WaterfallResultDao_Impl; otherwise
                // validation fails on the next open.
                db.execSQL("CREATE TABLE IF NOT EXISTS `waterfall_results` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `placementId` TEXT NOT NULL, `adType` TEXT NOT NULL, `network` TEXT NOT NULL, `sessionCounter` INTEGER NOT NULL, `ecpm` REAL NOT NULL, `latency` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The identity hash written here must equal the first hash passed to
                // RoomOpenHelper below. INSERT OR REPLACE keeps a single row if the tables are
                // created again.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1d3a6e2c8f4e0a9d7b1c3e5f7a9b2d')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Only the data table is dropped and room_master_table stays; callbacks hear of
                // the destructive migration after the drop.
                db.execSQL("DROP TABLE IF EXISTS `waterfall_results`");
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set before the invalidation tracker starts and before any callback
                // runs, so both work against the database just opened.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Each entry mirrors the CREATE TABLE above: the SQL type, a NOT NULL flag of
                // true, and a primary key position that is 1 only for id and 0 for every other
                // column.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(8);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("placementId", new TableInfo.Column("placementId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("adType", new TableInfo.Column("adType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("network", new TableInfo.Column("network", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("sessionCounter", new TableInfo.Column("sessionCounter", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("ecpm", new TableInfo.Column("ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("latency", new TableInfo.Column("latency", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("waterfall_results", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                final TableInfo _existing = TableInfo.read(db, "waterfall_results");
                // Any difference in columns, foreign keys or indexes fails validation. The message
                // shows both the expected and the found table so the mismatch can be read from it.
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "waterfall_results(com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity).\n"
                            + " Expected:\n" + _info + "\n"
                            + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5b1d3a6e2c8f4e0a9d7b1c3e5f7a9b2d", "a0c4e8b2d6f0a4c8e2b6d0f4a8c2e6b0");
        // The configuration's factory builds the SQLite helper, using the configuration's name and
        // the RoomOpenHelper above as the callback that runs create, open and validation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "waterfall_results");
    }

    @Override
    public void clearAllTables() {
        // assertNotMainThread rejects a call made from the main thread, because the delete and
        // VACUUM below block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `waterfall_results`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint and VACUUM run in the finally block after the transaction ends, so
            // they run even if the delete fails. VACUUM is skipped while an outer transaction is
            // still open, because SQLite refuses to VACUUM inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO needs no type converters, so its list is empty.
        _typeConvertersMap.put(WaterfallResultDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public WaterfallResultDao waterfallResultDao() {
        // Double-checked creation: the unlocked check serves the usual case, and the re-check
        // under the lock means only one instance is ever created.
        if (waterfallResultDao != null) {
            return waterfallResultDao;
        } else {
            synchronized (this) {
                if (waterfallResultDao == null) {
                    waterfallResultDao = new WaterfallResultDao_Impl(this);
                }
                return waterfallResultDao;
            }
        }
    }
}
