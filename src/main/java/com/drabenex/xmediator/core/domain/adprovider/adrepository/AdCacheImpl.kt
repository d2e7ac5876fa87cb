/*
 * Keeps a SortedCache of cached ads for one ad target, limits its size and tells registered
 * listeners when ads enter or leave it. add turns away an ad whose adapter is already cached, then
 * calls evict. Evicted ads have their adapters destroyed on a background coroutine and are
 * reported as one batch. peek reads the head without removing it, while pop removes it and reports
 * that one removal. Listener lists sit in a companion map keyed by target, so every instance for
 * the same target shares one list, and building a new instance for a target replaces that list
 * with an empty one.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheService.AdCacheListener
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.cache.SortedCache
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Suppress("TooManyFunctions")
internal class AdCacheImpl(
    private val instanceCache: SortedCache<CachedAd>,
    private val maxSize: Int,
    private val adCacheType: AdTarget,
) : AdCacheService {

    /**
     * Prefix for every log line from this instance, built from the target's string form.
     */
    private val logTag = "$adCacheType(cache)"
    /**
     * SupervisorJob keeps one failing destroy launch from cancelling the scope or the other
     * destroys.
     */
    private val scope = CoroutineScope(SupervisorJob() + CoroutineDispatchers().default)

    companion object {
        // Keyed by AdTarget, not by instance. CopyOnWriteArrayList lets the notify loops run over
        // a snapshot while observers are added or removed.
        private val observersByType = mutableMapOf<AdTarget, CopyOnWriteArrayList<AdCacheListener>>()

        private fun logInfo(tag: String, message: () -> String) {
            XMediatorLogger.info(Category.adCache) { "$tag -> ${message()}" }
        }

        private fun logDebug(tag: String, message: () -> String) {
            XMediatorLogger.debug(Category.adCache) { "$tag -> ${message()}" }
        }
    }

    init {
        // A new cache instance starts with an empty observer list for its type
        observersByType[adCacheType] = CopyOnWriteArrayList()
    }

    /**
     * Snapshots the items before mapping. It returns keys built from each ad's load result and ad
     * info, not the ads themselves, in the cache's iteration order.
     */
    override fun getAll(): ArrayList<CachedAd.CachedAdKey> {
        val copy = instanceCache.items.toList()
        return ArrayList(copy.map { cachedAd ->
            CachedAd.CachedAdKey(
                cachedAd.cacheLoadInfo.internalLoadResult,
                cachedAd.cacheAdInfo
            )
        })
    }

    override fun size() = instanceCache.size()

    /**
     * Takes the first item as the best ad. It returns null on an empty cache and removes nothing.
     */
    override fun peek(): CachedAd.CachedAdKey? {
        val best =
            instanceCache.items.firstOrNull()?.let {
                CachedAd.CachedAdKey(
                    it.cacheLoadInfo.internalLoadResult,
                    it.cacheAdInfo
                )
            }
        logDebug(logTag) { "Get best is = $best" }
        return best
    }

    /**
     * poll removes the head. On an empty cache it returns null and no listener is told.
     */
    override fun pop(): CachedAd? {
        val firstElement = instanceCache.poll()
        logInfo(logTag) { "Pop best is = $firstElement newSize ${instanceCache.size()}" }
        logDebug(logTag) {
            "Pop best is = $firstElement items in cache = ${
                instanceCache.items.toList().map {
                    CachedAd.CachedAdKey(it.cacheLoadInfo.internalLoadResult, it.cacheAdInfo)
                }
            }"
        }
        firstElement?.run { notifyRemoved(cacheAdInfo) }
        return firstElement
    }

    /**
     * Duplicates are found by adapter equality. A duplicate still triggers evict and returns false
     * without any onAdded call. A new ad is announced before evict runs, so listeners see onAdded
     * before any batch removal this add causes.
     */
    override fun add(cacheableAd: CachedAd): Boolean {
        val copy = instanceCache.items.toList()
        if (copy.map { it.cacheLoadInfo.adapter }.contains(cacheableAd.cacheLoadInfo.adapter)) {
            evict(maxSize)
            logInfo(logTag) { "Instance $cacheableAd exists in cache, cache size = ${instanceCache.size()}" }
            return false
        }
        val added = instanceCache.add(cacheableAd)
        logInfo(logTag) { "Instance $cacheableAd is added = $added, cache size = ${instanceCache.size()}" }
        logDebug(logTag) { "Instance added = $added, cache = ${instanceCache.items.toList()}" }
        if (added) {
            notifyAdded(cacheableAd)
        }
        evict(maxSize)
        return added
    }

    /**
     * The head ad is then announced through notifyAdded, which reaches every observer of this
     * target, so observers already registered get onAdded again.
     */
    override fun addObserver(observer: AdCacheListener) {
        val registered = observersByType[adCacheType]?.add(observer)
        logDebug(logTag) {
            "Observer = $observer is registered = $registered, total observers = ${observersByType[adCacheType]?.size}"
        }
        instanceCache.items.firstOrNull()?.let { notifyAdded(it) }
    }

    override fun removeObserver(observer: AdCacheListener) {
        val unregistered = observersByType[adCacheType]?.remove(observer)
        logDebug(logTag) {
            "Observer = $observer is unregister = $unregistered total observers = ${observersByType[adCacheType]?.size}"
        }
    }

    /**
     * Listeners receive only the PlacementInstance, not the full CachedAd.
     */
    private fun notifyAdded(cacheableAd: CachedAd) {
        logDebug(logTag) { "notify ${observersByType[adCacheType]?.size} observers added $cacheableAd" }
        observersByType[adCacheType]?.forEach {
            it.onAdded(cacheableAd.cacheAdInfo)
            instanceCache.size()
        }
    }

    private fun notifyRemoved(placement: PlacementInstance) {
        logDebug(logTag) {
            "notify ${observersByType[adCacheType]?.size} observers remove ${placement.instanceId}"
        }
        observersByType[adCacheType]?.forEach {
            it.onRemoved(placement)
            instanceCache.size()
        }
    }

    /**
     * Uses the list overload of onRemoved, so listeners get the whole CachedAd objects.
     */
    private fun notifyBatchRemoved(list: List<CachedAd>) {
        logDebug(logTag) { "notify ${observersByType[adCacheType]?.size} observers remove ${list.size}" }
        observersByType[adCacheType]?.forEach {
            it.onRemoved(list)
            instanceCache.size()
        }
    }

    /**
     * Whatever removeExcess(count) returns counts as evicted. Destroys are launched, not awaited,
     * so listeners may hear of a removal before the adapter is destroyed.
     */
    private fun evict(count: Int) {
        val evicted: List<CachedAd> = instanceCache.removeExcess(count)
        if (evicted.isNotEmpty()) {
            logDebug(logTag) { "removing ${evicted.size} size ${instanceCache.size()}" }
            evicted.forEach { cacheableAd -> scope.launch { cacheableAd.cacheLoadInfo.adapter.destroy() } }
            notifyBatchRemoved(evicted)
        }
    }
}
