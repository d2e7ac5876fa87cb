package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

/**
 * Where an ad format gets its ads from: a fresh waterfall per load, or the ad repository.
 */
internal interface AdProvider {

    /**
     * A failed waterfall comes back as the Either's failure side, not as the result.
     */
    suspend fun loadAd(adLoadData: AdLoadData): Either<WaterfallFailure, LoadableResult>

    /**
     * The placement's ad was shown or dropped, so the provider may prepare the next one.
     */
    fun onPlacementClosed(placementId: String)
}

/**
 * Both names denote the same interface and can be used interchangeably.
 */
internal typealias AdProviderService = AdProvider
