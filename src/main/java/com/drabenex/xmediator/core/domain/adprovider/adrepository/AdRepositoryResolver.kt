/*
 * Declares the three suspend operations an ad repository resolver offers: resolving an ad from
 * load data, preparing a placement by id, and loading for an ad type config.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure

internal interface AdRepositoryResolver {
    /**
     * The result carries either a WaterfallFailure or a LoadableResult.
     */
    suspend fun resolveAd(adLoadData: AdLoadData): Either<WaterfallFailure, LoadableResult>
    suspend fun prepareAd(placementId: String)
    suspend fun loadAd(adTypeConfig: AdTypeConfig)
}
