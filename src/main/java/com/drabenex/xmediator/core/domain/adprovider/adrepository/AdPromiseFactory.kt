/*
 * Creates ad promises over a cache service by peeking at its head entry without removing it, so
 * nothing is consumed until a promise's second loadable is requested. Each factory method returns
 * null when the cache is empty. Otherwise it seeds the promise with the peeked entry's load
 * result. The fullscreen variant also carries a callback that its promise invokes for entries it
 * later finds unready.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryLogger.logDebug
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd

internal class AdPromiseFactory(
    private val cacheService: AdCacheService,
    val cacheType: AdTarget
) {

    /**
     * onUnavailable is passed through unchanged; the factory itself never invokes it.
     */
    fun createFullscreenPromise(onUnavailable: ((CachedAd) -> Unit)?): FullscreenAdPromise? {
        val cache = cacheService.peek()
        // The debug line is logged whether or not the peek found an entry, printing a null
        // placement id when the cache is empty.
        logDebug("") { cacheHitMessage(cache) }
        return cache?.let {
            FullscreenAdPromise(
                cacheService,
                cache.internalLoadResult,
                onUnavailable
            )
        }
    }

    fun createCachedPromise(): CachedAdPromise? {
        val cache = cacheService.peek()
        logDebug("") { cacheHitDescription(cache) }
        return cache?.let {
            CachedAdPromise(
                cacheService,
                cache.internalLoadResult
            )
        }
    }

    companion object {
        private fun cacheHitMessage(it: CachedAd.CachedAdKey?): String {
            return "onCacheChange: cache hit with ${it?.internalLoadResult?.placementId}"
        }

        private fun cacheHitDescription(it: CachedAd.CachedAdKey?): String {
            return "onCacheChange: cache hit with ${it?.internalLoadResult?.placementId}"
        }
    }
}
