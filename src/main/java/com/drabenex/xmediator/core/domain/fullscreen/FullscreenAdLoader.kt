/*
 * Wraps the ad provider's load so that a success comes back as a LoadedAd around the waterfall
 * result, while a WaterfallFailure passes through as the failure.
 */
package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.AdProvider
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

/**
 * Loads the placement's ad through its provider and hands it back ready to show.
 */
internal class FullscreenAdLoader(
    private val placementId: String,
    private val adProvider: AdProvider,
) {
    /**
     * Each call builds an AdLoadData from this loader's placement id and the given custom
     * properties.
     */
    suspend operator fun invoke(customProperties: CustomProperties): Either<WaterfallFailure, LoadedAd> =
        adProvider.loadAd(AdLoadData(placementId, customProperties)).map { LoadedAd(it) }
}
