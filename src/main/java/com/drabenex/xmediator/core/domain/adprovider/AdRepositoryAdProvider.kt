/*
 * Serves ads from an AdRepositoryResolver. Loading asks the resolver for an ad and suspends in the
 * caller's coroutine. Closing a placement starts preparation of that placement's next ad in the
 * background on the provider's own scope.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryResolver
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class AdRepositoryAdProvider(
    private val adRepositoryService: AdRepositoryResolver,
    private val adCacheType: AdTarget,
    coroutineDispatchers: CoroutineDispatchers,
) : AdProvider {

    /**
     * With SupervisorJob, a failing prepareAd coroutine does not cancel the scope, so later close
     * events still launch. The work runs on the default dispatcher.
     */
    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatchers.default)

    override suspend fun loadAd(adLoadData: AdLoadData): Either<WaterfallFailure, LoadableResult> {
        AdProviderLogger.logInfo("") { "$adCacheType ad repository load - ${adLoadData.placementId}" }

        // The resolver's Either is returned unchanged: Left holds a WaterfallFailure and Right
        // holds a LoadableResult.
        return adRepositoryService.resolveAd(adLoadData)
    }

    override fun onPlacementClosed(placementId: String) {
        // launch returns at once, so this non-suspending callback does not wait for prepareAd to
        // finish.
        scope.launch {
            AdProviderLogger.logInfo("") { "$adCacheType ad close- $placementId" }
            adRepositoryService.prepareAd(placementId)
        }
    }
}
