/*
 * Room entity for the waterfall_results table, with one row per recorded network result, including
 * its eCPM, latency and session counter.
 */
package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The default id of 0 lets Room assign a fresh key on insert.
 */
@Entity(tableName = "waterfall_results")
data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true)
    @JvmField val id: Long = 0,
    @JvmField val placementId: String,
    @JvmField val adType: String,
    @JvmField val network: String,
    @JvmField val sessionCounter: Long,
    @JvmField val ecpm: Float,
    @JvmField val latency: Long,
    @JvmField val timestamp: Long,
)
