/*
 * Every call switches to the injected I/O context and goes to the waterfall result DAO. Hour
 * values come only from getEpochHoursFromNow: save calls it with 0, while getNetworks and
 * deleteOlderThan pass their hours argument and hand the result to the DAO as the cutoff.
 */
package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.infrastructure.room.WaterfallNetwork
import com.drabenex.xmediator.core.infrastructure.room.WaterfallResultEntity
import com.drabenex.xmediator.core.infrastructure.room.XMediatorDatabase
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Keeps each fill in xmediator_db's waterfall_results, stamped with the hour it happened (hours
 * since the epoch) and the start of its session.
 */
internal class LocalStatsStorage(
    private val database: XMediatorDatabase,
    private val sessionManager: InitConfiguration,
    private val ioContext: CoroutineContext,
    private val getEpochHoursFromNow: (Int) -> Long,
) {
    /**
     * sessionCounter is filled with the session's start date, so all rows of one session share
     * that value.
     */
    suspend fun save(fill: FillStats) = withContext(ioContext) {
        database.waterfallResultDao().insert(
            WaterfallResultEntity(
                placementId = fill.placementId,
                adType = fill.auctionType,
                network = fill.adProviderName,
                sessionCounter = sessionManager.session.startDate,
                ecpm = fill.cpm,
                latency = fill.loadTimeMs,
                timestamp = getEpochHoursFromNow(0),
            )
        )
    }

    suspend fun getNetworks(placementId: String, hours: Int): List<WaterfallNetwork> = withContext(ioContext) {
        database.waterfallResultDao().getNetworks(placementId, getEpochHoursFromNow(hours))
    }

    /**
     * StatsRepository.syncStats calls this with the init reply's maxHistoryHours.
     */
    suspend fun deleteOlderThan(hours: Int) = withContext(ioContext) {
        database.waterfallResultDao().deleteOlderThan(getEpochHoursFromNow(hours))
    }
}
