package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd

/**
 * Provides an interface to interact with a cache of ads.
 * This interface defines methods to add, retrieve, and manage ads
 * in the cache, as well as handling observers for cache updates.
 */
internal interface AdCacheService {
    fun getAll(): ArrayList<CachedAd.CachedAdKey>
    fun size(): Int
    /**
     * peek returns a key describing the best ad and leaves it cached. pop removes the ad and
     * returns it.
     */
    fun peek(): CachedAd.CachedAdKey?
    fun pop(): CachedAd?
    fun add(cacheableAd: CachedAd): Boolean
    fun addObserver(observer: AdCacheListener)
    fun removeObserver(observer: AdCacheListener)

    /**
     * Every callback defaults to a no-op, so listeners override only the events they use.
     */
    interface AdCacheListener {
        fun onAdded(added: PlacementInstance) {
            //no-op
        }

        fun onRemoved(removed: PlacementInstance) {
            //no-op
        }

        fun onRemoved(cacheableAds: List<CachedAd>) {
            //no-op
        }
    }
}
