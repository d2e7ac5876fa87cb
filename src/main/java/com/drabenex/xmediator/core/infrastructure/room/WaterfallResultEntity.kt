package com.drabenex.xmediator.core.infrastructure.room

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored waterfall outcome per row; id 0 lets Room assign the key on insert.
 */
@Entity(tableName = "waterfall_results")
data class WaterfallResultEntity(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val placementId: String,
    val adType: String,
    val network: String,
    val sessionCounter: Long,
    val ecpm: Float,
    val latency: Long,
    val timestamp: Long,
)
