/*
 * Room database implementation holding two tables, per-session ad stats and purchases, at schema
 * version 2. createOpenHelper wires a RoomOpenHelper delegate that creates, drops, opens and
 * validates the schema, and hands it to the configured SQLite helper factory. The two DAO
 * accessors lazily build one shared instance each with double-checked locking on this object.
 * clearAllTables empties both tables in one transaction and then compacts the file.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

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

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDao;
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDaoImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Supplies the concrete schema, invalidation tracker and DAO instances whose accessors
 * SessionStatsDatabase declares.
 */
public final class SessionStatsDatabase_Impl extends SessionStatsDatabase {
    /**
     * Volatile so a thread that skips the lock in purchaseDao still sees a fully built instance.
     */
    public volatile PurchasesDaoImpl purchasesDao;

    /**
     * Cached by statsDao under the same volatile double-checked scheme; the task classes reach the
     * database through this DAO's database field.
     */
    public volatile SessionStatsRoomDao sessionStatsDao;

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration configuration) {
        // Delegate(2) declares schema version 2; Room compares it and the identity hash passed
        // after the delegate with what the file holds to decide whether to create, migrate or
        // validate.
        final androidx.room.RoomOpenHelper _openHelper = new androidx.room.RoomOpenHelper(configuration, new androidx.room.RoomOpenHelper.Delegate(2) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // Every stats column is NOT NULL and session_id is the primary key, so each
                // session has at most one row of counters and sums.
                db.execSQL("CREATE TABLE IF NOT EXISTS `segmentation_session_stats` (`session_id` TEXT NOT NULL, `started_at` INTEGER NOT NULL, `active_duration` INTEGER NOT NULL, `total_duration` INTEGER NOT NULL, `ban_imps` INTEGER NOT NULL, `sum_ban_ecpm` REAL NOT NULL, `itt_imps` INTEGER NOT NULL, `sum_itt_ecpm` REAL NOT NULL, `itt_closes` INTEGER NOT NULL, `sum_itt_duration` INTEGER NOT NULL, `rew_imps` INTEGER NOT NULL, `sum_rew_ecpm` REAL NOT NULL, `rew_closes` INTEGER NOT NULL, `sum_rew_duration` INTEGER NOT NULL, `apo_imps` INTEGER NOT NULL, `sum_apo_ecpm` REAL NOT NULL, `apo_closes` INTEGER NOT NULL, `sum_apo_duration` INTEGER NOT NULL, PRIMARY KEY(`session_id`))");
                // The non-unique index on started_at must match the Index expected in
                // onValidateSchema, or opening fails validation.
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_segmentation_session_stats_started_at` ON `segmentation_session_stats` (`started_at`)");
                // Only amount_usd, sku and name may be NULL; validation below marks exactly these
                // three as not required.
                db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`id` TEXT NOT NULL, `session_id` TEXT NOT NULL, `date` INTEGER NOT NULL, `amount` REAL NOT NULL, `currency` TEXT NOT NULL, `amount_usd` REAL, `sku` TEXT, `name` TEXT, PRIMARY KEY(`id`))");
                db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)");
                // Row 42 stores the identity hash; the literal must stay equal to the first hash
                // string passed to RoomOpenHelper, or Room's integrity check at open fails.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '26e128f617ffbf21e30cbe85c5539e22')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Drops both tables, then tells each registered callback of the destructive
                // migration; a null callback list is skipped.
                db.execSQL("DROP TABLE IF EXISTS `segmentation_session_stats`");
                db.execSQL("DROP TABLE IF EXISTS `purchases`");
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                // Runs after createAllTables on a new file, letting registered callbacks react to
                // the new database.
                List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // mDatabase is set and the invalidation tracker initialized before user callbacks
                // run, so callbacks that query see a ready database.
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
                // Drops Room's FTS sync triggers before a migration; the empty shadow table map in
                // createInvalidationTracker shows this schema has no FTS tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            @Override
            public androidx.room.RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                // Builds the expected TableInfo of each table, reads the live one with
                // TableInfo.read and returns a failure naming expected and found layouts at the
                // first table that differs.
                final HashMap<String, TableInfo.Column> _columnsSegmentationSessionStats = new HashMap<String, TableInfo.Column>(18);
                // Column arguments are name, type, notNull, primary key position (1 for the single
                // key column, 0 otherwise), default value and origin.
                _columnsSegmentationSessionStats.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("started_at", new TableInfo.Column("started_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("active_duration", new TableInfo.Column("active_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("total_duration", new TableInfo.Column("total_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("ban_imps", new TableInfo.Column("ban_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_ban_ecpm", new TableInfo.Column("sum_ban_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("itt_imps", new TableInfo.Column("itt_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_itt_ecpm", new TableInfo.Column("sum_itt_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("itt_closes", new TableInfo.Column("itt_closes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_itt_duration", new TableInfo.Column("sum_itt_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("rew_imps", new TableInfo.Column("rew_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_rew_ecpm", new TableInfo.Column("sum_rew_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("rew_closes", new TableInfo.Column("rew_closes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_rew_duration", new TableInfo.Column("sum_rew_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("apo_imps", new TableInfo.Column("apo_imps", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_apo_ecpm", new TableInfo.Column("sum_apo_ecpm", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("apo_closes", new TableInfo.Column("apo_closes", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsSegmentationSessionStats.put("sum_apo_duration", new TableInfo.Column("sum_apo_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // No foreign keys are expected on either table.
                final HashSet<TableInfo.ForeignKey> _foreignKeysSegmentationSessionStats = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesSegmentationSessionStats = new HashSet<TableInfo.Index>(1);
                // Non-unique and ascending on started_at, mirroring the CREATE INDEX statement.
                _indicesSegmentationSessionStats.add(new TableInfo.Index("index_segmentation_session_stats_started_at", false, Arrays.asList("started_at"), Arrays.asList("ASC")));
                final TableInfo _infoSegmentationSessionStats = new TableInfo("segmentation_session_stats", _columnsSegmentationSessionStats, _foreignKeysSegmentationSessionStats, _indicesSegmentationSessionStats);
                final TableInfo _existingSegmentationSessionStats = TableInfo.read(db, "segmentation_session_stats");
                // TableInfo.equals compares columns, foreign keys and indices, so any drift in
                // type, nullability or key position fails here.
                if (!_infoSegmentationSessionStats.equals(_existingSegmentationSessionStats)) {
                    return new RoomOpenHelper.ValidationResult(false, "segmentation_session_stats(com.drabenex.xmediator.core.domain.segmentation.stats.repository.room.SessionStatsEntity).\n"
                            + " Expected:\n" + _infoSegmentationSessionStats + "\n"
                            + " Found:\n" + _existingSegmentationSessionStats);
                }
                // The purchases table is checked only after the stats table has passed.
                final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(8);
                _columnsPurchases.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurchases.put("session_id", new TableInfo.Column("session_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurchases.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurchases.put("amount", new TableInfo.Column("amount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurchases.put("currency", new TableInfo.Column("currency", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // notNull false here matches the three nullable purchase columns in the CREATE
                // TABLE statement.
                _columnsPurchases.put("amount_usd", new TableInfo.Column("amount_usd", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurchases.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsPurchases.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(1);
                _indicesPurchases.add(new TableInfo.Index("index_purchases_date", false, Arrays.asList("date"), Arrays.asList("ASC")));
                final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
                final TableInfo _existingPurchases = TableInfo.read(db, "purchases");
                if (!_infoPurchases.equals(_existingPurchases)) {
                    return new RoomOpenHelper.ValidationResult(false, "purchases(com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseEntity).\n"
                            + " Expected:\n" + _infoPurchases + "\n"
                            + " Found:\n" + _existingPurchases);
                }
                // Reached only when both tables match exactly.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "26e128f617ffbf21e30cbe85c5539e22", "0c97cf361463e776fff7332dd7698e44");
        // The RoomOpenHelper is the callback, so the platform helper routes create, upgrade and
        // open events through the delegate above; the file name comes from the Room configuration.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openHelper)
                .build();
        // The factory from the configuration builds the actual SupportSQLiteOpenHelper that Room
        // will use.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views, so the tracker watches only the two base tables named
        // after the maps.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "segmentation_session_stats","purchases");
    }

    @Override
    public void clearAllTables() {
        // Both deletes and VACUUM block on disk, so this refuses a main-thread call when Room's
        // configuration forbids main-thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so the tables are emptied together or, on
            // failure, not at all.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `segmentation_session_stats`");
            _db.execSQL("DELETE FROM `purchases`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a FULL WAL checkpoint copies pending pages into the main
            // file; the returned cursor is closed at once.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, so it is skipped when the caller still
            // holds an outer transaction around this call.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Neither DAO needs a type converter, so each maps to an empty list.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(SessionStatsDao.class, Collections.emptyList());
        _typeConvertersMap.put(PurchasesDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs are needed, and getAutoMigrations below likewise returns an
        // empty list.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        final List<Migration> _autoMigrations = new ArrayList<Migration>();
        return _autoMigrations;
    }

    @Override
    public PurchasesDao purchaseDao() {
        // Fast path without locking once the DAO exists.
        if (purchasesDao != null) {
            return purchasesDao;
        } else {
            synchronized(this) {
                // Checked again under the lock so two racing threads cannot each create an
                // instance.
                if(purchasesDao == null) {
                    purchasesDao = new PurchasesDaoImpl(this);
                }
                return purchasesDao;
            }
        }
    }

    @Override
    public SessionStatsDao statsDao() {
        // Same double-checked creation as purchaseDao, locking on this database object.
        if (sessionStatsDao != null) {
            return sessionStatsDao;
        } else {
            synchronized(this) {
                if(sessionStatsDao == null) {
                    sessionStatsDao = new SessionStatsRoomDao(this);
                }
                return sessionStatsDao;
            }
        }
    }
}
