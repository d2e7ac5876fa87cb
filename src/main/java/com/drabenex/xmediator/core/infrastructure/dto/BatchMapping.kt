/*
 * Converts a tracking batch and its events into the DTOs sent to the server. Each event is mapped
 * with the batch's own timestamp as the send time. Null values are filtered out of the stats and
 * notify-param maps before those maps are cast to non-null value types. The lifecycle time is the
 * snapshot if one was taken, otherwise the time elapsed since the lifecycle started.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.batch.BatchEvent
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequest
import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto

/**
 * Every event gets the request's timestamp: for a batch sent at 5_000, an event at 3_800 gets an
 * elapsed value of 1_200.
 */
internal fun BatchRequest.toDto() = BatchRequestDto(
    events = events.map { it.toDto(timestamp) },
    app = appDetails.toAppDto(),
    sdk = appDetails.toSdkDto(),
    behavioralStatsReportTimeSeries = AdTypeStatsDto.AdTypeStatsMapper.map(behavioralStatsReportTimeSeries),
)

/**
 * elapsed_ms is how long before the batch was sent the event happened.
 */
@Suppress("UNCHECKED_CAST")
private fun BatchEvent.toDto(sentAt: Long) = BatchEventDto(
    id = id,
    name = event.value,
    elapsedMs = sentAt - timestamp,
    sessionId = sessionId,
    placementId = placementId,
    lifecycleId = result.adLifecycle.lifecycleId,
    waterfallId = result.waterfallId,
    waterfallResult = result.instances.map { it.toDto() },
    extraInstances = result.extraInstances.map { it.toDto() },
    waterfallPosition = result.firstSuccessPosition,
    winningInstance = (winnerInstance ?: result.firstSuccess)?.toDto(),
    instanceResultType = result.waterfallType.name.lowercase(),
    extraInstancesType = result.extraInstanceType.name.lowercase(),
    customEventProperties = result.customProperties.all,
    userProperties = userProperties.toDto(),
    type = type.value,
    device = DeviceDto.fromTrackingDevice(device),
    stats = stats.filterValues { it != null } as Map<String, Any>,
    consentInformation = ConsentDto.fromCmpEnrichedConsent(consent),
    notifyParams = result.notifyParams.orEmpty().filterValues { it != null } as Map<String, Any>,
    showDetails = showDetails?.let { ShowDetailsDto(it.timeToShow, null, it.error?.message) },
    lifecycleScope = ImpressionCountersDto(
        adOpportunityReport?.run {
            // Present only when adOpportunityReport is; check durations are truncated to whole
            // milliseconds and stay null when unknown.
            CheckStatsDto(readyChecks, notReadyChecks, failToShows, timeUntilFirstCheck?.inWholeMilliseconds, timeUntilLastCheck?.inWholeMilliseconds)
        },
        showDetails?.sessionId,
        result.adLifecycle.run { snapshotOverallTime ?: (timeProvider.currentTimeMillis() - startTime) },
        result.adLifecycle.lifecycleCount,
    ),
    lifetimeScope = globalStatsReport.toDto(),
    sessionScope = SessionScopeDto.Mapper.fromTracking(sessionScope),
    discardedBidInstances = discardedCachedInstances?.map {
        // Nulls are removed from each instance's notify params, but a null params map stays null,
        // and a null discarded list also stays null.
        DiscardedCachedInstanceDto(it.id, it.lossEcpm, it.notifyParams?.filterValues { v -> v != null } as Map<String, Any>?)
    },
    waterfallInfo = WaterfallInfoDto(result.waterfallInfo.cacheInfo),
)
