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
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfig
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.tracking.AdRepositoryReporter
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.tracking.LoadResultNotifier
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.StatsTracker
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRequestRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatusProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.DeviceProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequestFactory
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * Builds a WaterfallLoader for one load, with its own request factory and ad waterfall per call.
 */
internal class ManualAdLoaderFactory(
    private val waterfallRepository: WaterfallRequestRepository,
    private val dispatchers: CoroutineDispatchers,
    private val timeProvider: TimeProvider,
    private val statsRepository: StatsRepository,
    private val appDetails: AppDetails,
    private val deviceProvider: DeviceProvider,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: AppStatusProvider,
    private val cmpEnrichedConsentRepository: ConsentSnapshotProvider,
    private val globalStatsReporter: GlobalStatsReporter,
    private val adCacheServiceFactory: AdCacheServiceFactory,
    private val discardedCachedInstancesRepository: InstanceCacheStore,
    private val segmentationSessionService: SessionStats,
    private val abTestService: ABTestService,
) : AdLoaderFactory {

    /**
     * Session params come from the global InitializationState, so test and verbose reflect
     * whatever state it holds when each loader is created.
     */
    private val sessionParamsRepository: InitConfig = InitializationState

    override fun createAdLoader(
        placementId: String,
        uuid: String,
        loadResultNotifier: LoadResultNotifier,
        bannerSize: Banner.Size?,
        adType: AdType
    ): WaterfallLoader {
        // The request factory is rebuilt for every loader, so test and verbose are read at
        // creation time and later changes do not reach an existing loader.
        val requestFactory = WaterfallRequestFactory(
            adUnitId = placementId,
            adType = adType,
            test = sessionParamsRepository.getSessionParams().test,
            verbose = sessionParamsRepository.getSessionParams().verbose,
            appStats = appDetails,
            deviceProvider = deviceProvider,
            userPropertiesService = userPropertiesService,
            appStatusProvider = appStatusProvider,
            bannerSize = bannerSize,
            consentProvider = cmpEnrichedConsentRepository,
            globalStatsReporter = globalStatsReporter,
            adRepositoryReporter = AdRepositoryReporter(adCacheServiceFactory),
            analyticsParticipation = NoOpCacheStatusReporter,
            discardedCachedInstancesRepository = discardedCachedInstancesRepository,
            segmentationSessionService = segmentationSessionService,
            abTestService = abTestService,
        )
        // The same uuid is used as the loader's sid and as the waterfall's id, which keeps the two
        // tied to one request.
        return WaterfallLoader(
            dispatchers = dispatchers,
            timeProvider = timeProvider,
            statsRepository = statsRepository,
            waterfallRequestRepository = waterfallRepository,
            waterfallRequestFactory = requestFactory,
            adUnitId = placementId,
            sid = uuid,
            loadResultNotifier = loadResultNotifier,
            adType = adType,
            adWaterfall = DependencyContainer.createAdWaterfall(timeProvider, uuid, adType.toAdTarget(bannerSize), bannerSize),
            statsTracker = StatsTracker(DependencyContainer.statsStore.value),
            waitInitialLoadIsDone = false,
            requestEventsSink = AdRequestEventsSink
        )
    }
}
