/*
 * Fills one ad target's cache. process must run first: it creates the cache state and starts the
 * loading coroutine, and every other entry point does nothing until then. getAd, closeAd, a
 * finished load and a fired retry timer all call fill. fill picks idle placements under the mutex,
 * marks each one LOADING and launches load. load runs the waterfall and moves the placement back
 * to IDLE, or to RETRY with a timer. All of these share cache.placementStates, which changes only
 * through computeIfPresent.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryCache.AdStateStatus
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallResolver
import com.drabenex.xmediator.core.domain.buffer.RemoveBufferEntryAction
import com.drabenex.xmediator.core.domain.buffer.utils.CountdownTimer
import com.drabenex.xmediator.core.domain.core.isSuccess
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal typealias RetryAction = suspend () -> Unit

/**
 * Keeps the cache of one ad target filled: runs the placements' waterfalls (their ads reach the
 * cache through the loader's AdInstanceSaver) until minCacheSize ads are ready, at most
 * concurrency.limit at a time, and runs a placement whose waterfall failed again after the retry
 * policy's delay.
 */
internal class AdRepositoryFillerService(
    private val adCacheType: AdTarget,
    private val resolver: WaterfallResolver,
    adCacheConfig: AdCacheConfig,
    private val dispatchers: CoroutineDispatchers,
    private val cacheService: AdCacheService,
) {
    /**
     * Set by the first process call. getAd, closeAd and fill check isInitialized and return early
     * before that.
     */
    lateinit var cache: AdRepositoryCache

    private val logTag = "${adCacheConfig.adCacheType}(filler)"
    /**
     * With a SupervisorJob, one failing load coroutine does not cancel the other loads running in
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.default)
    private val mutex = Mutex()
    /**
     * Holds the pending retry timers: scheduleRetry adds each timer, and RemoveBufferEntryAction
     * takes it out when the timer fires.
     */
    private val buffer = AdBufferFactory.createBuffer(dispatchers, adCacheType)
    /**
     * One RetryScheduler per placement, kept across consecutive failures so its attempt count adds
     * up. It is removed on success, so the next failure starts over.
     */
    private val retries = ConcurrentHashMap<String, RetryScheduler>()

    suspend fun process(adTypeConfig: AdTypeConfig) {
        // Only the first call builds the cache, so a different adTypeConfig passed later is
        // ignored.
        if (!::cache.isInitialized) cache = AdRepositoryCache(adTypeConfig)
        LoadAdsCoroutine(this).invoke()
    }

    /**
     * A lazy placement starts filling once an ad is asked for it.
     */
    suspend fun getAd(placementId: String) {
        if (!::cache.isInitialized) return
        // A placement that is not in the map stays absent. Only LAZY becomes IDLE; a placement
        // that is LOADING, RETRY or already IDLE is left as it is.
        cache.placementStates.computeIfPresent(placementId) { _, entry ->
            if (entry.state == AdStateStatus.LAZY) entry.copy(state = AdStateStatus.IDLE) else entry
        }
        // Runs whether or not the state changed, so any ask also tops the cache up.
        fill(this)
    }

    /**
     * The placement's ad was shown or dropped, so the cache is filled up again.
     */
    suspend fun closeAd(placementId: String) {
        if (!::cache.isInitialized) return
        AdRepositoryLogger.logDebug(logTag) { "$placementId closed, cache size = ${cacheService.size()}" }
        fill(this)
    }

    private suspend fun load(placementId: String) {
        AdRepositoryLogger.logInfo(logTag) { "Filling with $placementId" }
        // Loads with empty custom properties; only whether the Either is a success matters here.
        if (resolver.resolve(AdLoadData(placementId, CustomProperties())).isSuccess) {
            retries.remove(placementId)
            // The counter becomes the current time, so a placement that just filled sorts after
            // idle ones with older counters. Example: A and B both have counter 0; A fills at
            // 1000, so the next fill picks B.
            setState(placementId, AdStateStatus.IDLE, cache.timeProvider.now())
            // This placement no longer counts as LOADING, so fill may start another waterfall if
            // the cache is still short.
            fill(this)
        } else {
            // RETRY keeps the placement out of fill's IDLE filter until its timer fires. Its
            // counter is left unchanged.
            setState(placementId, AdStateStatus.RETRY)
            scheduleRetry(placementId)
        }
    }

    private fun scheduleRetry(placementId: String) {
        val retryScheduler = retries.getOrPut(placementId) { RetryScheduler(cache.adTypeConfig.retry) }
        // The attempt is recorded before the delay is read, so the delay already reflects this
        // failure.
        retryScheduler.recordAttempt()
        val delay = retryScheduler.getRemainingDelay()
        AdRepositoryLogger.logInfo(logTag) { "No ad for $placementId, retry in $delay ms" }
        val timer = CountdownTimer(dispatchers.default)
        // The timer goes into the buffer before it is scheduled, so it is tracked while it is
        // pending.
        buffer.buffers.add(timer)
        timer.schedule(delay) {
            RemoveBufferEntryAction(buffer, timer) {
                // Back to IDLE, and fill may then pick this placement again.
                setState(placementId, AdStateStatus.IDLE)
                fill(this)
            }()
        }
    }

    /**
     * A null counter keeps the old one. A placement missing from the map is not added.
     */
    private fun setState(placementId: String, state: AdStateStatus, counter: Long? = null) {
        cache.placementStates.computeIfPresent(placementId) { _, entry ->
            entry.copy(state = state, counter = counter ?: entry.counter)
        }
    }

    companion object {
        /**
         * Starts waterfalls for the idle placements, lowest counter first, while the cache and the
         * running waterfalls together stay under minCacheSize and the running ones under the
         * concurrency limit.
         */
        suspend fun fill(loader: AdRepositoryFillerService) = with(loader) {
            // Also reachable from the timer and load paths, so it guards against an uninitialized
            // cache itself.
            if (!loader::cache.isInitialized) return@with
            // The lock keeps two concurrent fills from counting the same LOADING set and starting
            // more waterfalls than the limits allow.
            mutex.withLock {
                val config = cache.adTypeConfig
                while (true) {
                    // Example: minCacheSize 3, cache size 1 and 1 loading gives 2 < 3, so the loop
                    // goes on. With a limit of 1, the second check then breaks because 1 >= 1.
                    val loading = cache.placementStates.values.count { it.state == AdStateStatus.LOADING }
                    if (cacheService.size() + loading >= config.cacheConfiguration.minCacheSize) break
                    // A limit of 0 or below is raised to 1, so at least one waterfall can run.
                    if (loading >= config.concurrency.limit.coerceAtLeast(1)) break
                    // With no IDLE placement left (all are LAZY, LOADING or RETRY), the loop
                    // stops.
                    val next = cache.placementStates.values
                        .filter { it.state == AdStateStatus.IDLE }
                        .minByOrNull { it.counter } ?: break
                    // Must come before launch. Otherwise the next pass would count this placement
                    // as IDLE again and launch it twice.
                    setState(next.placementId, AdStateStatus.LOADING)
                    // load runs outside the lock; its own fill call waits for the mutex.
                    scope.launch { load(next.placementId) }
                }
            }
        }
    }
}
