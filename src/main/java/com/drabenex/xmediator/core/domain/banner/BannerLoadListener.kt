/*
 * Handles the result of a banner network's autorefresh load that follows an earlier successful
 * mediation result. Both callbacks need that earlier result to have a first success; without one
 * they log an error and do nothing else. Each one builds a single-instance copy of the earlier
 * LoadResult2 with a new ad lifecycle for the banner's placement and tracks it through the event
 * tracker. It then either reports a failed load to the banner listener or hands the adapter and
 * the new result to the banner.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.listeners.LoadListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2.AdapterError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResults
import com.drabenex.xmediator.core.utils.logging.AdTypeLogger
import com.drabenex.xmediator.core.utils.logging.Level

internal class BannerLoadListener(
    private val banner: Banner,
    private val adapter: BannerAdapter,
    private val loadResult: LoadResult2,
    private val adTypeLogger: AdTypeLogger,
    private val notifierService: EventTracker2,
    private val lifecycleFactory: AdLifecycleFactory,
) : LoadableListener {

    private fun missingPreviousSuccessFailedMessage(): String =
        "Network autorefresh failed. Previous success was null!"

    private fun missingPreviousSuccessLoadedMessage(): String =
        "Network autorefresh failed. Previous success was null!"

    private fun autorefreshSucceededMessage(): String =
        "Network autorefresh succeeded."

    private fun autorefreshFailedErrorMessage(e: AdapterLoadError): String =
        "Network autorefresh failed. Error: code=${e.code}, message=${e.message}"

    /**
     * Replaces the instance list with one AdapterError that keeps the earlier success's
     * information and latency, so the tracked result covers only this refresh attempt. The
     * listener always receives LoadError.NoFill, whatever the adapter error code was.
     */
    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) {
        val previousSuccess = loadResult.firstSuccess
        if (previousSuccess == null) {
            adTypeLogger.log(Level.ERROR) { missingPreviousSuccessFailedMessage() }
            return
        }

        adTypeLogger.log(Level.INFO) { autorefreshFailedErrorMessage(adapterLoadError) }
        val adapterLoadResults = listOf(
            AdapterError(
                information = previousSuccess.information,
                latency = previousSuccess.latency,
                error = adapterLoadError.toInstanceError()
            )
        )

        // Each refresh attempt gets its lifecycle from the factory instead of reusing the
        // lifecycle of the earlier load result.
        val newLoadResult = loadResult.copy(
            instances = adapterLoadResults,
            adLifecycle = lifecycleFactory.create(banner.placementId)
        )

        notifierService.trackLoadResult(newLoadResult)
        banner.listener?.onFailedToLoad(LoadError.NoFill, LoadResults.toApiLoadResult(newLoadResult))
    }

    /**
     * Wraps the sub-network name in AdapterLoadInfo and delegates to the overload below.
     */
    override fun onLoaded(subNetwork: String) {
        onLoaded(AdapterLoadInfo(subNetwork))
    }

    override fun onLoaded(info: AdapterLoadInfo) {
        val previousSuccess = loadResult.firstSuccess
        if (previousSuccess == null) {
            adTypeLogger.log(Level.ERROR) { missingPreviousSuccessLoadedMessage() }
            return
        }

        adTypeLogger.log(Level.INFO) { autorefreshSucceededMessage() }

        // Keeps every field of the earlier success but overwrites the sub-network and creative id
        // with the values the network reported for this refresh.
        val adapterLoadResults = listOf(
            previousSuccess.copy(
                subNetwork = info.subNetwork,
                creativeId = info.creativeId,
            )
        )

        val newLoadResult = loadResult.copy(
            instances = adapterLoadResults,
            adLifecycle = lifecycleFactory.create(banner.placementId),
        )

        // The new result is tracked first, and then the banner receives the adapter together with
        // that result to refresh with.
        notifierService.trackLoadResult(newLoadResult)
        banner.refreshBannerByNetwork(adapter, newLoadResult)
    }
}
