/*
 * Answers whether a placement id is configured, eager or lazy, in the ad repository configuration
 * for one ad target. The global InitializationState is read again on every call.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ConcurrencyConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Placement
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryPolicy
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState

internal class PlacementChecker(
    private val adCacheType: AdTarget,
) {
    /**
     * Checks whether a placement id is configured in the ad repository for this ad type.
     */
    fun containsPlacement(placementId: String): Boolean {
        // The target is matched by its toString() form; when nothing matches, the default below
        // has no placements, so the answer is false.
        val adRepositoryConfig = InitializationState.adProviderData.adTypeConfigs.find {
            it.adCacheType.toString() == adCacheType.toString()
        } ?: defaultConfiguration()
        // The probe Placement has showLoading and focused set to false, so whether it matches
        // depends on how Placement equality treats those two flags.
        return (adRepositoryConfig.eagerPlacements + adRepositoryConfig.lazyPlacements)
            .contains(Placement(placementId, showLoading = false, focused = false))
    }

    /**
     * Only the empty placement lists of this default affect containsPlacement; the other settings
     * are never read here.
     */
    private fun defaultConfiguration() = AdTypeConfig(
        eagerPlacements = emptyList(),
        lazyPlacements = emptyList(),
        cacheConfiguration = CacheConfiguration(2, 4),
        retry = RetryPolicy(3000L, 4, 2),
        concurrency = ConcurrencyConfig(limit = 2),
        adCacheType = adCacheType
    )
}
