/*
 * Converts internal load results into the public LoadResult and applies impression-reported values
 * to a winning instance. toLoadResult maps each case one-to-one in the same order and pairs the
 * results with the waterfall id, lifecycle id and extras; LoadResults only forwards to it.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceInformation
import com.drabenex.xmediator.core.api.entities.InstanceResult
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLogging
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal fun InternalLoadResult.toLoadResult(): LoadResult {
    val updatedInstances = instances.map {
        when (it) {
            is AdapterLoadResult2.AdapterInfo -> {
                // The nested InstanceInformation keeps the configured ecpm, while the separate
                // ecpm argument is the result's own value, which may come from the adapter or an
                // impression.
                InstanceResult.Success(
                    with(it.information) { InstanceInformation(id, name, classname, ecpm) },
                    it.latency,
                    it.subNetwork,
                    it.creativeId,
                    it.ecpm,
                    it.mapping.name,
                    it.mappedNetworkName()
                )
            }
            is AdapterLoadResult2.AdapterError -> {
                InstanceResult.Failure(
                    with(it.information) { InstanceInformation(id, name, classname, ecpm) },
                    it.latency,
                    it.error
                )
            }
            is AdapterLoadResult2.Unused -> {
                InstanceResult.Unused(
                    with(it.information) { InstanceInformation(id, name, classname, ecpm) }
                )
            }
        }
    }
    return LoadResult(waterfallId, updatedInstances, adLifecycle.lifecycleId, extras)
}

internal fun AdapterLoadResult2.AdapterInfo.replaceReported(adapterImpressionInfo: AdapterImpressionInfo): AdapterLoadResult2.AdapterInfo {
    // Nothing changes unless the impression reports an ecpm; without one the same instance is
    // returned even if a sub-network was reported.
    return adapterImpressionInfo.ecpm?.let { reportedWinningBidInfo ->
        val reportedSubnetwork = if (adapterImpressionInfo.extras["reported_sub_network"] is String) {
            XMediatorLogger.debug(WaterfallLogging.TAG) { "subNetwork=${subNetwork} was replaced by reported_sub_network=${adapterImpressionInfo.extras["reported_sub_network"] as? String}" }
            adapterImpressionInfo.extras["reported_sub_network"] as? String
        } else {
            subNetwork
        }
        copy(subNetwork = reportedSubnetwork, ecpm = reportedWinningBidInfo)
    } ?: this
}

/**
 * The public form of a load result, under the two names its callers use.
 */
internal object LoadResults {
    fun from(loadResult: InternalLoadResult): LoadResult = loadResult.toLoadResult()

    fun toApiLoadResult(loadResult: InternalLoadResult): LoadResult = loadResult.toLoadResult()
}
