package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Database
import androidx.room.RoomDatabase

/**
 * The "xmediator_db" database: the waterfall results kept for the placement stats.
 */
@Database(entities = [WaterfallResultEntity::class], version = 1, exportSchema = false)
internal abstract class XMediatorDatabase : RoomDatabase() {
    abstract fun waterfallResultDao(): WaterfallResultDao

    companion object {
        /**
         * Volatile, so an instance set on one thread is seen by readers on other threads.
         */
        @Volatile
        var instance: XMediatorDatabase? = null
    }
}
