/*
 * Builds request payloads by combining settings fixed at construction, values passed in on each
 * call, and fresh snapshots pulled from injected providers every time. createRequest produces a
 * WaterfallRequest for a load, while createResultRequest produces AdRequestData after a load
 * result, adding discarded cached instances, the next phase, the load result and its waterfall
 * info. Both read the session id from the InitializationState singleton, so that state must exist
 * before either is called. Feature toggles are read at call time, so flipping them affects the
 * next request. Both methods are suspend and must run in a coroutine.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.CacheStatusProvider
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.AdRepositoryReporter
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.NextPhase
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

/**
 * placementId, adType, test, verbose, appDetails and bannerSize are copied unchanged into every
 * request. Every other dependency is queried anew on each call, so two requests from one factory
 * can differ in device, consent, stats and cache data.
 */
internal class WaterfallRequestFactory(
    private val placementId: String,
    private val adType: AdType,
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: SuspendSupplier<DeviceInfo>,
    private val userPropertiesService: UserPropertiesService,
    private val appStatusProvider: RequestProvider,
    private val bannerSize: Banner.Size?,
    private val consentRepository: ConsentSnapshotProvider,
    private val globalStatsReporter: GlobalStatsReporter,
    private val sessionScopeReporter: AdRepositoryReporter,
    private val cacheStatusReporter: CacheStatusProvider,
    private val discardedCachedInstancesRepository: InstanceCacheStore,
    private val segmentationSessionService: SessionStats,
    private val abTestService: ABTestService
) {
    /**
     * cachesState is null unless XMediatorToggles.sendCacheReport is on, and then the report uses
     * the fixed key "m" rather than a placement id. debugging is null unless the debugging-suite
     * toggle is on. The lifecycle id is derived from adLifecycle, so callers cannot pass a
     * mismatched pair.
     */
    suspend fun createRequest(
        adLifecycle: AdLifecycle,
        bidResults: BidResults,
        customProperties: CustomProperties,
        stats: Map<String, Any>
    ): WaterfallRequest {
        // Kotlin evaluates named arguments in the order written, so the providers are called in
        // this sequence: device, user properties, app status, consent, global stats, session
        // scope, cache, segmentation stats and then debugging.
        return WaterfallRequest(
            sessionId = InitializationState.instance.sessionId,
            test = test,
            verbose = verbose,
            type = adType,
            placementId = placementId,
            lifecycleId = adLifecycle.lifecycleId,
            adLifecycle = adLifecycle,
            customProperties = customProperties,
            bidResults = bidResults,
            stats = stats,
            bannerSize = bannerSize,
            appDetails = appDetails,
            device = deviceProvider.fetch(),
            userProperties = userPropertiesService.userProperties,
            appStatus = appStatusProvider.get(),
            consent = consentRepository.resolveConsent(),
            globalStatsReport = globalStatsReporter.buildReport(),
            sessionScope = sessionScopeReporter.createReport(),
            cachesState = if (XMediatorToggles.sendCacheReport) cacheStatusReporter.createCacheReport("m") else null,
            behavioralStatsReportTimeSeries = segmentationSessionService.getSessionStats(),
            debugging = if (XMediatorToggles.isLoomitDebuggingSuiteEnabled) abTestService.getDebugging() else null
        )
    }

    /**
     * The lifecycle, its id and waterfallInfo all come from loadResult, so the three agree. No
     * appStatus, bannerSize or debugging value is passed here. The discarded cached instances are
     * fetched first because they are the first argument. Global stats are built before consent,
     * the reverse of createRequest. When enabled, the cache report is keyed by
     * nextPhase.placementId, not by the factory's own placementId.
     */
    suspend fun createResultRequest(
        loadResult: LoadResult2,
        nextPhase: NextPhase,
        bidResults: BidResults,
        customProperties: CustomProperties,
        stats: Map<String, Any>
    ) = AdRequestData(
        discardedCachedInstances = discardedCachedInstancesRepository.getInstances(),
        sessionId = InitializationState.instance.sessionId,
        test = test,
        verbose = verbose,
        type = adType,
        placementId = placementId,
        lifecycleId = loadResult.adLifecycle.lifecycleId,
        adLifecycle = loadResult.adLifecycle,
        customProperties = customProperties,
        bidResults = bidResults,
        stats = stats,
        appDetails = appDetails,
        device = deviceProvider.fetch(),
        userProperties = userPropertiesService.userProperties,
        globalStatsReport = globalStatsReporter.buildReport(),
        consent = consentRepository.resolveConsent(),
        sessionScope = sessionScopeReporter.createReport(),
        cachesState = if (XMediatorToggles.sendCacheReport) cacheStatusReporter.createCacheReport(nextPhase.placementId) else null,
        currentPhase = nextPhase,
        loadResult = loadResult,
        waterfallInfo = loadResult.waterfallInfo,
        behavioralStatsReportTimeSeries = segmentationSessionService.getSessionStats()
    )
}
