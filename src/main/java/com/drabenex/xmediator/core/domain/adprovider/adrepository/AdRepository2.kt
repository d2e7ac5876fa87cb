/*
 * Turns a placement request into a WaterfallLoader. createAdLoader first assembles a
 * WaterfallRequestFactory from the injected services plus session settings, then passes it to the
 * loader along with cache, timing and stats helpers. The repository keeps no per-ad state of its
 * own: it reads InitializationState and DependencyContainer on every call, so loaders built before
 * and after a settings change can differ. The cache service for the ad's target is fetched from
 * adCacheServiceFactory twice, once for cache-status reporting and once for saving loaded
 * instances.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adprovider.waterfall.AdLoaderFactory
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallLoader
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdTarget
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AdRepositoryReporter
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.EventTracker2
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.StatsTracker
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRequestRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class AdRepository2(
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
     * Captures the InitializationState instance once, when the repository is constructed; its
     * initSettings and adProviderConfig are still read afresh on every createAdLoader call.
     */
    private val sessionParamsRepository = InitializationState.instance

    /**
     * Builds a new request factory and a new loader on each call; nothing is stored between calls,
     * so two calls for the same placement return separate loader objects.
     */
    override fun createAdLoader(
        placementId: String,
        uuid: String,
        loadResultNotifier: EventTracker2,
        bannerSize: Banner.Size?,
        adType: AdType,
    ): WaterfallLoader {
        // test and verbose come from the session's init settings, not from the caller, so every
        // loader created under the same settings uses the same flags.
        val test = sessionParamsRepository.initSettings.test
        val verbose = sessionParamsRepository.initSettings.verbose
        // The instance-level cache report config is passed only when InitializationState.adCache
        // is non-null and XMediatorToggles.sendCacheReport is on; otherwise instanceConfig is
        // null. The ad-level config from adProviderConfig is always passed. The banner size, null
        // for non-banner types, is used both in the request and when building the ad target key.
        val waterfallRequestFactory = WaterfallRequestFactory(
            placementId = placementId,
            adType = adType,
            test = test,
            verbose = verbose,
            appDetails = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = userPropertiesService,
            appStatusProvider = appStatusProvider,
            bannerSize = bannerSize,
            consentRepository = cmpEnrichedConsentRepository,
            globalStatsReporter = globalStatsReporter,
            sessionScopeReporter = AdRepositoryReporter(adCacheServiceFactory),
            cacheStatusReporter = CacheStatusReporter(
                adConfig = sessionParamsRepository.adProviderConfig.cacheReportConfig,
                instanceConfig = InitializationState.adCache
                    ?.let { if (XMediatorToggles.sendCacheReport) it.cacheReportConfig else null },
                resolverFactory = adCacheServiceFactory.getOrCreate(adType.toAdTarget(bannerSize)),
                instanceCaching = DependencyContainer.cache.createInstanceCache(adType, bannerSize),
            ),
            discardedCachedInstancesRepository = discardedCachedInstancesRepository,
            segmentationSessionService = segmentationSessionService,
            abTestService = abTestService,
        )

        // The loader and the instance resolver from DependencyContainer receive the same uuid,
        // time provider and ad target. Fast first impression is fixed on, and stats go through a
        // StatsTracker over the shared statsRepository. Loaded instances are saved through a
        // CacheLoggingListener that wraps the ad target's cache service.
        return WaterfallLoader(
            placementId = placementId,
            waterfallRequestFactory = waterfallRequestFactory,
            waterfallRepository = waterfallRepository,
            dispatchers = dispatchers,
            timeProvider = timeProvider,
            statsRepository = statsRepository,
            uuid = uuid,
            loadResultNotifier = loadResultNotifier,
            adType = adType,
            instanceResolverFactory = DependencyContainer.createWaterfallLoader(
                timeMeasurementTimeProvider = timeProvider,
                uuid = uuid,
                adCacheType = adType.toAdTarget(bannerSize),
                size = bannerSize
            ),
            internalLoadResultFactory = StatsTracker(statsRepository),
            fastFirstImpressionEnabled = true,
            adInstanceSaver = CacheLoggingListener(
                adCacheServiceFactory.getOrCreate(adType.toAdTarget(bannerSize))
            )
        )
    }

}
