/*
 * Holds everything a finished waterfall produced for one placement, with the per-instance results
 * in order, and derives the winner from them. The winner is the first AdapterInfo in instances,
 * and extraInstances are never searched. withImpression rebuilds the result with the winner's ecpm
 * and sub-network taken from impression data. describeNetwork renders the winner as text, or an
 * empty string when nothing filled.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class InternalLoadResult(
    val placementId: String,
    val waterfallId: String,
    val instances: List<AdapterLoadResult2>,
    val extraInstances: List<AdapterLoadResult2>,
    val adLifecycle: AdLifecycle,
    val extras: Map<String, Any>,
    val stats: Map<String, Any?>,
    val customProperties: CustomProperties,
    val notifyParams: Map<String, Any?>?,
    val adConfiguration: AdConfiguration,
    val viewabilityConfiguration: ViewabilityConfiguration?,
    val waterfallType: PhaseType,
    val extraInstanceType: PhaseType,
    val adType: AdType,
    val waterfallInfo: WaterfallInfo
) {
    /**
     * Computed at construction, so copy, as used in withImpression, recomputes it from the new
     * instances.
     */
    val firstSuccess: AdapterLoadResult2.AdapterInfo? = firstSuccessInstance()

    /**
     * 1-based position of the winner, or null when no instance filled; e.g. [AdapterError,
     * AdapterInfo] gives 2.
     */
    val firstSuccessPosition = instances.indexOfFirst { it is AdapterLoadResult2.AdapterInfo }
        .takeIf { it != -1 }?.let { it + 1 }

    val hasSuccessInstance = firstSuccess != null

    fun firstSuccessInstance() = instances.filterIsInstance(AdapterLoadResult2.AdapterInfo::class.java)
        .firstOrNull()


    fun withImpression(adapterImpressionInfo: AdapterImpressionInfo?): InternalLoadResult {
        return if (adapterImpressionInfo == null) {
            this
        } else {
            val reportedInstances = this.firstSuccessInstance()?.let { originalSuccess ->
                instances.map {
                    // Matches by data-class equality, so any entry equal to the winner is replaced
                    // as well.
                    if (it == originalSuccess) originalSuccess.replaceReported(adapterImpressionInfo) else it
                }
            } ?: instances
            copy(instances = reportedInstances)
        }
    }

    fun describeNetwork(): String {
        val firstSuccess = firstSuccessInstance()
        return if (firstSuccess == null) {
            ""
        } else {
            "Network: ${firstSuccess.information.name}${firstSuccess.subNetwork?.let { " - SubNetwork: $it" } ?: ""}"
        }
    }

}
