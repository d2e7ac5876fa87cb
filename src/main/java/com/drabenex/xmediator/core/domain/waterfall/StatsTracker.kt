/*
 * Builds the result for one waterfall phase. The winner is the first loaded adapter in the basic
 * list. Its configuration is looked up in both instance lists of the reply, and the placement's
 * stats are read from StatsRepository at the moment of building.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

/**
 * Builds the load result of a waterfall run from the reply and the outcome of each instance, with
 * the placement's current stats.
 */
internal class StatsTracker(private val statsRepository: StatsRepository) {

    /**
     * Suspends only to read the stats. The extra instances and the next phase type pass through
     * unchanged, extras is always empty, and the ad configuration carries only the reply's
     * auto-refresh flag.
     */
    suspend fun create(
        placementId: String,
        adType: AdType,
        waterfall: Waterfall,
        customProperties: CustomProperties,
        webBasicInstances: List<AdapterLoadResult2>,
        webNextPhaseInstances: List<AdapterLoadResult2>,
        phaseType: PhaseType,
        nextPhaseType: PhaseType,
    ): InternalLoadResult {
        // The winner's viewability rules come from its configuration in this reply.
        val winnerId = webBasicInstances.firstOrNull { it is AdapterLoadResult2.AdapterInfo }?.information?.id
        // With no AdapterInfo in the list, winnerId is null, so a match would need an instance
        // whose id is also null. Without a match, no viewability rules go out. Main instances are
        // checked before fast-impression ones.
        val winner = (waterfall.instances + waterfall.fastImpressionInstances.orEmpty()).firstOrNull { it.id == winnerId }
        return InternalLoadResult(
            placementId = placementId,
            waterfallId = waterfall.id,
            instances = webBasicInstances,
            extraInstances = webNextPhaseInstances,
            adLifecycle = waterfall.adLifecycle,
            extras = emptyMap(),
            stats = statsRepository.getStats(placementId),
            customProperties = customProperties,
            notifyParams = waterfall.notifyParams,
            adConfiguration = AdConfiguration(waterfall.autoRefresh, null),
            viewabilityConfiguration = winner?.viewabilityConfiguration,
            waterfallType = phaseType,
            extraInstanceType = nextPhaseType,
            adType = adType,
            waterfallInfo = waterfall.waterfallInfo,
        )
    }
}
