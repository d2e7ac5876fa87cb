/*
 * Loads and hands out ads for one ad target by turning a cache listener into a suspending call.
 * resolveAd suspends in wrapCallback and registers a one-shot observer on the cache service. It
 * then asks the filler service for the placement's ad in a background coroutine. When the cache
 * reports an added instance, the observer resumes the caller with a promise from the factory.
 * Fullscreen promises carry a close hook that leads to prepareAd, which asks the filler to close
 * the placement.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.PlacementInstance
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.SafeContinuation
import com.drabenex.xmediator.core.utils.wrapCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdRepository(
    coroutineDispatchers: CoroutineDispatchers,
    private val cacheService: AdCacheService,
    private val adRepositoryFillerService: AdRepositoryFillerService,
    private val adPromiseFactory: AdPromiseFactory,
    adCacheType: AdTarget,
) : AdRepositoryResolver {

    private val logTag = "$adCacheType(adRepository) - refactor"

    /**
     * SupervisorJob keeps a failing launched child from cancelling the scope or its other
     * children.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.default)

    override suspend fun loadAd(adRequestData: AdTypeConfig) {
        adRepositoryFillerService.process(adRequestData)
    }

    /**
     * The caller suspends until the observer's callback resumes the SafeContinuation with a
     * success or a failure.
     */
    override suspend fun resolveAd(adLoadData: AdLoadData): Either<WaterfallFailure, LoadableResult> =
        wrapCallback<Either<WaterfallFailure, LoadableResult>>(scope.coroutineContext) { startGetAd(adLoadData, it) }

    override suspend fun prepareAd(placementId: String) {
        AdRepositoryLogger.logDebug(logTag) { "#onClose $placementId" }
        adRepositoryFillerService.closeAd(placementId)
    }

    private fun startGetAd(adLoadData: AdLoadData, continuation: SafeContinuation<Either<WaterfallFailure, LoadableResult>>) {
        log("getAd", adLoadData)

        val observer = AdRepositoryCacheObserver(
            adCacheService = cacheService,
            adPromiseFactory = adPromiseFactory,
            onClosed = ::onAdClosed,
            callback = { continuation.resume(it.toResult()) }
        )

        // Registering before launching getAd means an addition caused by that fill cannot happen
        // while no observer is listening.
        cacheService.addObserver(observer)

        scope.launch {
            adRepositoryFillerService.getAd(adLoadData.placementId)
        }
    }

    /**
     * The close hook is a plain function and prepareAd suspends, so the close request runs in a
     * new coroutine on the repository scope.
     */
    private fun onAdClosed(cachedAd: CachedAd) {
        scope.launch {
            prepareAd(cachedAd.cacheAdInfo.placementId)
        }
    }

    private fun LoadableResult?.toResult(): Either<WaterfallFailure, LoadableResult> {
        // A null promise becomes WaterfallFailure.CacheError; any non-null result is wrapped as
        // success.
        this ?: return error(WaterfallFailure.CacheError)
        return success(this)
    }

    private fun log(methodName: String, adLoadData: AdLoadData) {
        AdRepositoryLogger.logDebug(logTag) { "$methodName: $adLoadData" }
    }

    // Completes a pending getAd once the cache receives an ad, then unregisters itself.
    private class AdRepositoryCacheObserver(
        private val adCacheService: AdCacheService,
        private val adPromiseFactory: AdPromiseFactory,
        private val onClosed: (CachedAd) -> Unit,
        private val callback: (LoadableResult?) -> Unit,
    ) : AdCacheService.AdCacheListener {
        override fun onAdded(added: PlacementInstance) {
            AdRepositoryLogger.logDebug("") { "onAdded: cache hit with $added" }
            // Unregistering first means a later addition to the cache cannot resume the same
            // caller twice.
            adCacheService.removeObserver(this)
            // The promise kind follows the factory's target: banners get a cached promise, and
            // fullscreen promises also get the close hook.
            val promise = when (adPromiseFactory.cacheType) {
                is AdTarget.BannerTarget -> adPromiseFactory.createCachedPromise()
                is AdTarget.FullscreenTarget -> adPromiseFactory.createFullscreenPromise(onClosed)
            }
            callback(promise)
        }

        override fun toString() = "AdRepositoryCacheObserver"
    }
}
