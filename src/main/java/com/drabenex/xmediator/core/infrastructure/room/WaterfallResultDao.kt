package com.drabenex.xmediator.core.infrastructure.room

/**
 * waterfall_results; WaterfallResultDao_Impl implements it.
 */
internal interface WaterfallResultDao {
    suspend fun insert(entity: WaterfallResultEntity)

    /**
     * The placement's results stamped at or after since.
     */
    suspend fun getNetworks(placementId: String, since: Long): List<WaterfallNetwork>

    /**
     * The comparison is strict, so a row stamped exactly at before is kept.
     */
    suspend fun deleteOlderThan(before: Long)
}
