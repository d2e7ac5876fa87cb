/*
 * Holds one waterfall response per placement, together with the time it was stored, and a TTL per
 * placement that is compared against elapsed clock milliseconds. A response is stored only when a
 * TTL is already known for its placement. A lookup serves the response while less than the TTL has
 * passed and evicts it once the TTL is reached. A null TTL removes both the entry and the TTL, and
 * clear empties both maps.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.domain.core.SystemClock
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.ConcurrentHashMap

internal class WaterfallCache(private val timeProvider: TimeProvider2 = SystemClock()) {

    /**
     * Maps a placement id to its stored response and storage timestamp.
     */
    private val entries = ConcurrentHashMap<String, WaterfallResponseDTOCacheable>()
    /**
     * Maps a placement id to its TTL; having an entry here gates both lookups and stores.
     */
    private val ttlByPlacement = ConcurrentHashMap<String, Long>()

    fun getCachedWaterfall(placementId: String): WaterfallResponseDTO? {
        val ttl = ttlByPlacement[placementId]
        if (ttl != null) {
            val entry = entries[placementId]
            if (entry == null) {
                XMediatorLogger.debug(Category.cache) { "Cache empty for placement $placementId" }
                return null
            }
            // Example: with a response stored at 1000 and a TTL of 5000, at 5999 the elapsed time
            // is 4999 and the response is served; at 6000 the elapsed time equals 5000 and the
            // response is evicted.
            val elapsed = timeProvider.currentTimeMillis() - entry.timestamp
            if (elapsed >= ttl) {
                XMediatorLogger.debug(Category.cache) {
                    "Cache expired for placement $placementId " +
                        "$elapsed >= $ttl"
                }
                entries.remove(placementId)
                return null
            } else {
                XMediatorLogger.debug(Category.cache) { "Returning cached response for placement $placementId" }
                return entries[placementId]?.waterfall
            }
        }
        XMediatorLogger.debug(Category.cache) { "Cache empty for placement $placementId" }
        return null
    }

    fun storeWaterfall(placementId: String, waterfall: WaterfallResponseDTO) {
        // Without a known TTL the response is silently dropped.
        if (ttlByPlacement[placementId] != null) {
            XMediatorLogger.debug(Category.cache) { "Saving response for placement $placementId" }
            entries[placementId] = WaterfallResponseDTOCacheable(waterfall = waterfall, timestamp = timeProvider.currentTimeMillis())
        }
    }

    /**
     * A null TTL for a placement with no TTL changes nothing.
     */
    fun storeTtl(placementId: String, ttl: Long?) {
        if (ttl != null) {
            XMediatorLogger.debug(Category.cache) { "Saving ttl $ttl for placement $placementId" }
            ttlByPlacement[placementId] = ttl
        } else if (ttlByPlacement.containsKey(placementId)) {
            XMediatorLogger.debug(Category.cache) { "Removing cache for placement $placementId because ttl is null" }
            entries.remove(placementId)
            ttlByPlacement.remove(placementId)
        }
    }

    fun clear() {
        XMediatorLogger.debug(Category.cache) { "Clearing cache repository" }
        entries.clear()
        ttlByPlacement.clear()
    }

    data class WaterfallResponseDTOCacheable(val waterfall: WaterfallResponseDTO, val timestamp: Long)
}
