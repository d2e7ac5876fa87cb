package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallResolver
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

/**
 * Implementation of [AdProvider] that performs the ad loading process by resolving the placement through a [WaterfallResolver].
 */
internal class ManualAdProvider(
    private val adPlacementResolver: WaterfallResolver,
    private val adCacheType: AdTarget,
) : AdProvider {
    /**
     * Resolves the waterfall on every call; nothing is cached between loads.
     */
    override suspend fun loadAd(adLoadData: AdLoadData): Either<WaterfallFailure, LoadableResult> {
        AdProviderLogger.logInfo("") { "$adCacheType ad manual load - ${adLoadData.placementId}" }

        return adPlacementResolver.resolve(adLoadData)
    }

    /**
     * Nothing is preloaded here, so closing a placement needs no follow-up, unlike the repository
     * provider.
     */
    override fun onPlacementClosed(placementId: String) {
        // In this case we do nothing
    }
}
