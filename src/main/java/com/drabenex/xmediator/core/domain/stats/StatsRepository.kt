package com.drabenex.xmediator.core.domain.stats

import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Placement stats sent with the requests: this session's requests and fills per placement and,
 * when the local storage is set, the fills of the init reply's history window.
 */
internal class StatsRepository(val sessionManager: InitConfiguration) {
    /**
     * Optional. While it is null, fills are only counted in memory, getStats has no "history"
     * entry and syncStats does nothing.
     */
    var localStatsStorage: LocalStatsStorage? = null

    private val requests = ConcurrentHashMap<String, Int>()
    private val fills = ConcurrentHashMap<String, Int>()
    private val filledNetworks = CopyOnWriteArraySet<String>()

    fun trackRequest(placementId: String) {
        // merge starts a new placement at 1 and adds atomically per key, so concurrent requests
        // are never lost.
        requests.merge(placementId, 1, Int::plus)
    }

    suspend fun trackFill(fill: FillStats) {
        fills.merge(fill.placementId, 1, Int::plus)
        // A set, so each network name is kept once however often it fills.
        filledNetworks += fill.adProviderName
        localStatsStorage?.save(fill)
    }

    suspend fun getStats(placementId: String): Map<String, Any> {
        // A placement never seen reports 0 requests and 0 fills.
        val stats = mutableMapOf<String, Any>(
            "requests" to (requests[placementId] ?: 0),
            "fills" to (fills[placementId] ?: 0),
        )
        localStatsStorage?.let { stats["history"] = it.getNetworks(placementId, InitializationState.expiration.historyHours) }
        return stats
    }

    /**
     * Drops the stored fills older than the init reply's longest history window.
     */
    suspend fun syncStats() {
        localStatsStorage?.deleteOlderThan(InitializationState.expiration.maxHistoryHours)
    }

    /**
     * The networks that have filled an ad in this session.
     */
    fun readyPartners(): List<String> = filledNetworks.toList()
}
