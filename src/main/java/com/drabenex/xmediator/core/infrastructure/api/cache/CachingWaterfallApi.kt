/*
 * Wraps a WaterfallApi so that, while the requestsCachingEnabled toggle is on, first waterfall
 * requests can be answered from memory. On a miss it forwards to the wrapped API. After a
 * successful reply it records the TTL from the x3m-cache-ttl header in one WaterfallCache and
 * stores the body, cut down to mediation instances, in the other. It registers itself as a session
 * observer when constructed and empties the response cache on each session change. With the toggle
 * off, every call goes straight to the wrapped API.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import com.drabenex.xmediator.core.utils.XMediatorToggles
import retrofit2.Response

internal class CachingWaterfallApi(
    private val originalApi: WaterfallApi,
    private val cacheWaterfallRepository: WaterfallCache,
    private val cacheTtlWaterfallRepository: WaterfallCache,
    sessionManager: InitConfiguration,
) : WaterfallApi, SessionChangeObserver {
    init {
        sessionManager.observers += this
    }

    /**
     * Only the response cache is emptied, and only while caching is on; TTLs held in the other
     * cache are kept.
     */
    override fun onSessionChanged() {
        if (XMediatorToggles.requestsCachingEnabled) {
            cacheWaterfallRepository.clear()
        }
    }

    override suspend fun requestWaterfall(
        waterfallRequestDTO: WaterfallRequestDto,
        placementId: String,
        adtype: String,
    ): Response<WaterfallResponseDTO> {
        if (XMediatorToggles.requestsCachingEnabled) {
            val cachedWaterfall = cacheWaterfallRepository.getCachedWaterfall(placementId)
            // A hit is wrapped as a new 200 Response, so it carries none of the server's headers.
            if (cachedWaterfall != null) return Response.success(cachedWaterfall)

            return originalApi
                .requestWaterfall(waterfallRequestDTO, placementId, adtype)
                .also { response ->
                    if (response.isSuccessful) {
                        // A missing header yields null, which makes storeTtl drop the placement; a
                        // non-numeric value makes toLong throw.
                        cacheTtlWaterfallRepository.storeTtl(placementId, response.headers()["x3m-cache-ttl"]?.toLong())
                        // storeWaterfall saves only if the cache receiving the body already holds
                        // a TTL for this placement.
                        response.body()?.let { body ->
                            // Only mediation instances are kept in the cached waterfall; a
                            // blank mode means mediation, as in the instance mapping.
                            cacheWaterfallRepository.storeWaterfall(
                                placementId,
                                WaterfallResponseDTO.withInstances(
                                    body,
                                    body.instances.filter { it.mode.isNullOrBlank() || "MEDIATION".equals(it.mode, ignoreCase = true) },
                                ),
                            )
                        }
                    }
                }
        } else {
            return originalApi.requestWaterfall(
                waterfallRequestDTO,
                placementId,
                adtype,
            )
        }
    }

    /**
     * Follow-up requests are never cached or served from the cache.
     */
    override suspend fun requestNextWaterfall(
        waterfallResultRequestDTO: WaterfallResultRequestDTO,
        placementId: String,
        adtype: String,
    ): Response<WaterfallResponseDTO> = originalApi.requestNextWaterfall(waterfallResultRequestDTO, placementId, adtype)
}
