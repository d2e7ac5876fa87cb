/*
 * Chooses the AdProvider for each placement. It returns a repository-backed provider when the
 * placement is registered for its target, and otherwise a manual provider that resolves a
 * waterfall. Banner targets skip the repository check while the banner repository toggle is off.
 * Repository services are obtained from the injected factory, while a new WaterfallResolver is
 * built from the ManualAdProviderDependencies bundle on each manual choice.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryResolver
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRepositoryServiceFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.PlacementChecker
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.adprovider.manual.ManualAdProviderDependencies
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallResolver
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class AdProviderFactory(
    private val adRepositoryServiceFactory: AdRepositoryServiceFactory,
    private val adPlacementResolverFactory: ManualAdProviderDependencies,
    private val coroutineDispatchers: CoroutineDispatchers
) {

    /**
     * Example: for a banner target with the toggle off, the PlacementChecker is never consulted
     * and a ManualAdProvider is returned. For a target whose checker lists the placement id, an
     * AdRepositoryAdProvider is returned.
     */
    fun createAdProvider(adCacheType: AdTarget, placementId: String): AdProvider {
        // The toggle only affects banners; every other ad type always goes to the placement check.
        val isX2BannerToggleOff = adCacheType.toAdType() == AdType.BANNER &&
                !XMediatorToggles.adRepositoryBannerEnabled

        val isPlacementInAdRepository = if (isX2BannerToggleOff) {
            false
        } else {
            // A PlacementChecker is created for this target on each call and asked whether the
            // placement id is registered.
            PlacementChecker(adCacheType)
                .containsPlacement(placementId)
        }

        return if (isPlacementInAdRepository) {
            AdRepositoryAdProvider(
                adRepositoryService = createAdRepositoryService(adCacheType),
                adCacheType = adCacheType,
                coroutineDispatchers = coroutineDispatchers
            )
        } else {
            ManualAdProvider(
                adPlacementResolver = createManualAdPlacementResolver(adCacheType),
                adCacheType = adCacheType,
            )
        }
    }

    private fun createAdRepositoryService(adCacheType: AdTarget): AdRepositoryResolver {
        // Whether an existing repository is reused or a new one is built is left to the injected
        // factory.
        return adRepositoryServiceFactory.getOrCreateRepository(adCacheType)
    }

    private fun createManualAdPlacementResolver(adCacheType: AdTarget): WaterfallResolver {
        // Every dependency except the target comes from the shared ManualAdProviderDependencies
        // bundle.
        return WaterfallResolver(
            application = adPlacementResolverFactory.application,
            resolveWaterfallFactory = adPlacementResolverFactory.adManualResolveWaterfallFactory,
            adCacheType = adCacheType,
            adLifecycleFactory = adPlacementResolverFactory.adLifecycleFactory,
            dispatchers = adPlacementResolverFactory.coroutineDispatchers,
        )
    }
}
