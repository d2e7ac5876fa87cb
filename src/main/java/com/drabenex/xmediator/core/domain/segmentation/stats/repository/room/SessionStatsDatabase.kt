/*
 * Stores session stats rows and purchase rows in one Room database. `Factory.create` builds it on
 * the application context under a fixed file name. It attaches a shared callback that logs when
 * the database is created, opened or destructively migrated, and it registers the companion's
 * migrations. The only migration, from version 1 to 2, adds the purchases table and its date index
 * in place, so rows in the existing session stats table stay.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchaseEntity
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesDao
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Version 2 must equal the highest target among the registered migrations; `exportSchema = false`
 * means no schema file is written at build time.
 */
@Database(
    entities = [SessionStatsEntity::class, PurchaseEntity::class],
    version = 2,
    exportSchema = false
)
internal abstract class SessionStatsDatabase : RoomDatabase() {
    abstract fun statsDao(): SessionStatsDao

    abstract fun purchaseDao(): PurchasesDao

    internal class Factory {
        /**
         * Using `applicationContext` keeps the database from holding an Activity. Each call builds
         * a new instance over the same file, so callers should keep and reuse one.
         */
        fun create(context: Application): SessionStatsDatabase {
            return Room
                .databaseBuilder(
                    context.applicationContext,
                    SessionStatsDatabase::class.java,
                    "session_stats_database",
                ).addCallback(callback)
                .addMigrations(*migrations)
                .build()
        }
    }

    /**
     * Keeps no database state and only logs, so the single companion instance can serve every
     * build.
     */
    private class SessionStatsDatabaseCallback : Callback() {
        @Suppress("TopLevelPropertyNaming")
        private val createdMessage = "Created database"

        @Suppress("TopLevelPropertyNaming")
        private val openedMessage = "Opened database"

        @Suppress("TopLevelPropertyNaming")
        private val destructiveMigrationMessage = "Destructive migration was triggered"

        override fun onCreate(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.sessionStats) { createdMessage }
        }

        override fun onOpen(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.sessionStats) { openedMessage }
        }

        /**
         * `create` sets no `fallbackToDestructiveMigration`, so a missing migration path makes
         * Room throw on open instead of dropping tables.
         */
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            XMediatorLogger.debug(Category.sessionStats) { destructiveMigrationMessage }
        }
    }

    private companion object {
        val callback = SessionStatsDatabaseCallback()
        /**
         * Each `Migration(from, to)` covers one step up to the declared version; raising the
         * version to 3 needs a `Migration(2, 3)` appended here.
         */
        val migrations = arrayOf(
            object : Migration(1, 2) {
                override fun migrate(db: SupportSQLiteDatabase) {
                    // Room validates the migrated schema on open, so these column types,
                    // nullability and primary key must match what Room derives for
                    // `PurchaseEntity`.
                    db.execSQL(
                        """
                        CREATE TABLE IF NOT EXISTS purchases(
                            id TEXT NOT NULL,
                            session_id TEXT NOT NULL,
                            date INTEGER NOT NULL,
                            amount REAL NOT NULL,
                            currency TEXT NOT NULL,
                            amount_usd REAL,
                            sku TEXT,
                            name TEXT,
                            PRIMARY KEY(id)
                        )
                        """.trimIndent()
                    )
                    // The name follows Room's `index_<table>_<column>` form, which is the name
                    // Room's validation looks for with an index on `date`.
                    db.execSQL("CREATE INDEX IF NOT EXISTS `index_purchases_date` ON `purchases` (`date`)")
                }
            }
        )
    }
}
