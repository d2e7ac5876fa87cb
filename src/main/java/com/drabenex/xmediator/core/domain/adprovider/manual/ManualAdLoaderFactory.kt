/*
 * Builds a new WaterfallLoader for each load request. It pairs a WaterfallRequestFactory, which
 * gathers the request inputs, with the repository, stats and timing services that the loader
 * needs. The constructor holds only shared services. Every per-request value (placement, uuid,
 * notifier, banner size, ad type) arrives through createAdLoader, so one factory instance can
 * serve many loads. The test and verbose flags come from the InitializationState singleton rather
 * than from a constructor argument.
 */
package com.drabenex.xmediator.core.domain.adprovider.manual

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheServiceFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdRequestEventsSink
import com.drabenex.xmediator.core.domain.adprovider.adrepository.NoOpCacheStatusReporter
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdTarget
import com.drabenex.xmediator.core.domain.adprovider.waterfall.AdLoaderFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoader
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.initialization.InitConfig
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AdRepositoryReporter
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.StatsTracker
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRequestRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class ManualAdLoaderFactory(
    private val waterfallRepository: WaterfallRequestRepository,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider2,
    private val statsRepository: StatsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: SuspendSupplier<DeviceInfo>,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: RequestProvider,
    private val cmpEnrichedConsentRepository: ConsentSnapshotProvider,
    private val globalStatsReporter: GlobalStatsReporter,
    private val adCacheServiceFactory: AdCacheServiceFactory,
    private val discardedCachedInstancesRepository: InstanceCacheStore,
    private val segmentationSessionService: SessionStats,
    private val abTestService: ABTestService,
) : AdLoaderFactory {

    /**
     * Taken from the InitializationState singleton when the factory is built. Its
     * getInitSettings() is called on each createAdLoader rather than cached here.
     */
    private val sessionParamsRepository: InitConfig = InitializationState.instance

    /**
     * bannerSize is null for non-banner ads, as WaterfallResolver passes it. It flows into the
     * request factory, and together with adType it forms the AdTarget used to build the instance
     * resolver. The same uuid tags both the loader and that resolver.
     */
    override fun createAdLoader(
        placementId: String,
        uuid: String,
        loadResultNotifier: EventTracker2,
        bannerSize: Banner.Size?,
        adType: AdType
    ): WaterfallLoader {
        // getInitSettings() is called once for each flag. Every call creates a new
        // AdRepositoryReporter over adCacheServiceFactory as the session-scope reporter, while
        // cache status always goes to NoOpCacheStatusReporter.
        val requestFactory = WaterfallRequestFactory(
            placementId = placementId,
            adType = adType,
            test = sessionParamsRepository.getInitSettings().test,
            verbose = sessionParamsRepository.getInitSettings().verbose,
            appDetails = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = userPropertiesService,
            appStatusProvider = appStatusProvider,
            bannerSize = bannerSize,
            consentRepository = cmpEnrichedConsentRepository,
            globalStatsReporter = globalStatsReporter,
            sessionScopeReporter = AdRepositoryReporter(adCacheServiceFactory),
            cacheStatusReporter = NoOpCacheStatusReporter,
            discardedCachedInstancesRepository = discardedCachedInstancesRepository,
            segmentationSessionService = segmentationSessionService,
            abTestService = abTestService,
        )
        // Loaders made here always have fastFirstImpressionEnabled set to false and save instances
        // through AdRequestEventsSink. StatsTracker is built over the same statsRepository that
        // the loader receives.
        return WaterfallLoader(
            placementId = placementId,
            waterfallRequestFactory = requestFactory,
            waterfallRepository = waterfallRepository,
            dispatchers = dispatchers,
            timeProvider = timeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            loadResultNotifier = loadResultNotifier,
            adType = adType,
            instanceResolverFactory = DependencyContainer.createWaterfallLoader(timeProvider, uuid, adType.toAdTarget(bannerSize), bannerSize),
            internalLoadResultFactory = StatsTracker(statsRepository),
            fastFirstImpressionEnabled = false,
            adInstanceSaver = AdRequestEventsSink
        )
    }
}
