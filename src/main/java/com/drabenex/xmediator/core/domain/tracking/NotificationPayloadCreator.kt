/*
 * Builds NotificationPayload values for one ad type. A caller hands over a load result and
 * optional show-time details. The creator adds an event id, a session id, the lifecycle's overall
 * time and fresh snapshots from its injected repositories and reporters. Each snapshot is read at
 * call time, so two payloads built from the same load result can differ.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.stats.StatsRepository
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2.AdapterInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import java.util.UUID

/**
 * One instance serves a single ad type and app, and copies that type and those app details
 * unchanged into every payload it builds.
 */
internal class NotificationPayloadCreator(
    private val adType: AdType,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val deviceProvider: SuspendSupplier<DeviceInfo>,
    private val consentRepository: ConsentSnapshotProvider,
    private val statsRepository: StatsRepository,
    private val globalStatsReporter: GlobalStatsReporter,
    private val sessionScopeReporter: AdRepositoryReporter,
    uuidGenerator: UuidGenerator = UuidGenerator(),
) {
    /**
     * Entry point when no event id exists yet: it draws a random UUID string and delegates to the
     * overload below.
     */
    @Suppress("LongParameterList")
    suspend fun createNotificationPayload(
        loadResult: LoadResult2,
        showDetails: FullscreenAd? = null,
        adOpportunityReport: AdOpportunityReport? = null,
        adSpace: String? = null,
        winnerInstance: AdapterInfo? = null,
        discardedCachedInstances: List<DiscardedCachedInstance>? = null,
    ): NotificationPayload {
        val eventId = UUID.randomUUID().toString()
        // The named eventId argument selects the other overload, so this call does not recurse
        // into itself.
        return createNotificationPayload(
            eventId = eventId,
            loadResult = loadResult,
            showDetails = showDetails,
            adOpportunityReport = adOpportunityReport,
            adSpace = adSpace,
            winnerInstance = winnerInstance,
            discardedCachedInstances = discardedCachedInstances,
        )
    }

    /**
     * Use this overload to set the event id yourself. Its discardedCachedInstances has no default,
     * so callers must pass it, even as null. That is why a call with only loadResult resolves to
     * the overload above.
     */
    suspend fun createNotificationPayload(
        eventId: String,
        loadResult: LoadResult2,
        showDetails: FullscreenAd? = null,
        adOpportunityReport: AdOpportunityReport? = null,
        adSpace: String? = null,
        winnerInstance: AdapterInfo? = null,
        discardedCachedInstances: List<DiscardedCachedInstance>?,
    ): NotificationPayload {
        val placementId = loadResult.placementId
        // The session id comes from the process-wide initialization state, not from the load
        // result.
        val sessionId = InitializationState.instance.getSessionId()
        val lifecycle = loadResult.adLifecycle
        // Only the lifecycle is replaced, and the copy carries an overall time. For example,
        // startTime 1000 and a current time of 1450 give 450 when no snapshot was recorded.
        val updatedLoadResult = loadResult.copy(
            adLifecycle = AdLifecycle(
                lifecycle.lifecycleId,
                lifecycle.lifecycleCount,
                lifecycle.timeProvider,
                // Keeps a recorded round trip, otherwise measures it up to now
                lifecycle.snapshotOverallTime
                    ?: (lifecycle.timeProvider.currentTimeMillis() - lifecycle.startTime),
            ),
        )
        // These snapshots are taken one after another at call time, so they reflect the moment the
        // payload is created rather than the moment the ad loaded.
        val stats = statsRepository.getStats(loadResult.placementId)
        val userProperties = userPropertiesService.userProperties
        val device = deviceProvider.fetch()
        val consent = consentRepository.resolveConsent()
        val globalStatsReport = globalStatsReporter.buildReport()
        val sessionScope = sessionScopeReporter.createReport()
        // waterfallInfo is read from the original load result; the copy changes only adLifecycle,
        // so it matches the updated one.
        return NotificationPayload(
            eventId = eventId,
            placementId = placementId,
            sessionId = sessionId,
            appDetails = appDetails,
            loadResult = updatedLoadResult,
            stats = stats,
            userProperties = userProperties,
            type = adType,
            device = device,
            showDetails = showDetails,
            consent = consent,
            adOpportunityReport = adOpportunityReport,
            globalStatsReport = globalStatsReport,
            adSpace = adSpace,
            winnerInstance = winnerInstance,
            sessionScope = sessionScope,
            discardedCachedInstances = discardedCachedInstances,
            waterfallInfo = loadResult.waterfallInfo,
        )
    }
}
