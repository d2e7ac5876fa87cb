/*
 * Maps waterfall requests, phase results and the server's waterfall reply between domain objects
 * and DTOs. It also maps the shared pieces those embed: prebids, instance results, app status,
 * user properties and lifetime stats. Requests are built from domain state at call time. Durations
 * become whole milliseconds or seconds, truncated, and result-type enum names are lowercased. The
 * helpers lower down are also called by the batch and error report mappers.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequestData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.NextPhase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * Body of a waterfall request: bids gathered beforehand go in as prebids, and placementSize and
 * debugging are sent only when a banner size or debugging settings exist.
 */
internal fun WaterfallRequest.toDto() = WaterfallRequestDto(
    sessionId = sessionId,
    app = appDetails.toAppDto(),
    sdk = appDetails.toSdkDto(),
    placementId = placementId,
    lifecycleId = lifecycleId,
    type = type.value,
    test = test,
    verbose = verbose,
    stats = stats,
    prebids = bidResults.toPrebidDtos(),
    device = DeviceDto.fromTrackingDevice(device),
    appStatus = appStatus.toDto(),
    placementSize = bannerSize?.let { PlacementSizeDto(it.width, it.height) },
    userProperties = userProperties.toDto(),
    customProperties = customProperties.all,
    consentInformation = ConsentDto.fromCmpEnrichedConsent(consent),
    lifetimeScopeDto = globalStatsReport.toDto(),
    lifecycleScopeDto = adLifecycle.toDto(),
    sessionScopeDto = SessionScopeDto.Mapper.fromTracking(sessionScope),
    cachesState = CachesStateDTO.fromDomain(cachesState),
    behavioralStatsReportTimeSeries = AdTypeStatsDto.AdTypeStatsMapper.map(behavioralStatsReportTimeSeries),
    debugging = debugging?.toDto(),
)

/**
 * Reports the outcome of the phase just loaded, with currentPhase's id and placement as the next
 * phase. The suppression covers the unchecked casts. filterValues has already dropped the null
 * notify params and null map entries, so the casts to non-null value maps hold at run time. A null
 * sessionScope is sent as null here.
 */
@Suppress("UNCHECKED_CAST")
internal fun AdRequestData.toDto() = WaterfallResultRequestDTO(
    sessionId = sessionId,
    appInfo = appDetails.toAppDto(),
    sdkInfo = appDetails.toSdkDto(),
    placementId = placementId,
    lifecycleId = lifecycleId,
    waterfallId = loadResult.waterfallId,
    test = test,
    verbose = verbose,
    waterfall = loadResult.instances.map { it.toDto() },
    winningInstance = loadResult.firstSuccess?.toDto(),
    customEventProperties = customProperties.all,
    userProperties = userProperties.toDto(),
    type = type.value,
    device = DeviceDto.fromTrackingDevice(device),
    stats = stats,
    notifyParams = loadResult.notifyParams.orEmpty().filterValues { it != null } as Map<String, Any>,
    extraInstances = loadResult.extraInstances.map { it.toDto() },
    extraInstanceType = loadResult.extraInstanceType.name.lowercase(),
    waterfallResultType = loadResult.waterfallType.name.lowercase(),
    consentInformation = ConsentDto.fromCmpEnrichedConsent(consent),
    lifecycleScope = adLifecycle.toDto(),
    lifetimeScope = globalStatsReport.toDto(),
    nextPhase = NextPhaseDto(currentPhase.id, currentPhase.placementId),
    discardedCachedInstances = discardedCachedInstances?.map { DiscardedCachedInstanceDto(it.id, it.lossEcpm, it.notifyParams?.filterValues { v -> v != null } as Map<String, Any>?) },
    sessionScopeDto = sessionScope?.let { SessionScopeDto.Mapper.fromTracking(it) },
    cachesState = CachesStateDTO.fromDomain(cachesState),
    waterfallInfo = WaterfallInfoDto(waterfallInfo.cacheInfo),
    behavioralStatsReportTimeSeries = AdTypeStatsDto.AdTypeStatsMapper.map(behavioralStatsReportTimeSeries),
)

/**
 * Without auto_refresh the placement does not refresh; without auto_load_delay the next load
 * starts when the refresh is due.
 */
internal fun WaterfallResponseDTO.toDomain(adLifecycle: AdLifecycle) = Waterfall(
    id = waterfallId,
    adLifecycle = adLifecycle,
    instances = instances.mapTo(ArrayList()) { it.toDomain() },
    fastImpressionInstances = fastImpressionInstances?.mapTo(ArrayList()) { it.toDomain() },
    confidenceThreshold = confidence?.threshold?.toInt() ?: 0,
    confidenceTimeout = confidence?.timeout ?: 0,
    autoRefresh = autoRefresh?.let { AutoRefresh.Enabled(autoloadDelay ?: it, it) } ?: AutoRefresh.default,
    notifyParams = notifyParams,
    nextPhase = nextPhase?.let { NextPhase(it.id, it.placementId) },
    serverBidsInstanceCaching = serverBidsInstanceCaching ?: false,
    waterfallInfo = WaterfallInfo(cacheReason),
)

/**
 * Lists every server bid first, then every client bid, with one entry per result whatever its
 * outcome. A success fills params and a failure fills only error; server bids never carry a bid id
 * or an ecpm.
 */
private fun BidResults.toPrebidDtos(): List<PrebidDto> =
    serverBidResults.map { result ->
        val bid = (result.value as? Either.Success)?.value
        PrebidDto(
            id = result.configuration.bidderId,
            name = result.configuration.bidderName,
            bidId = null,
            ecpm = null,
            params = bid?.params,
            latency = result.latency.millis,
            error = (result.value as? Either.Error)?.error?.message,
        )
    } + clientBidResults.map { result ->
        val bid = (result.value as? Either.Success)?.value
        // Client bids add their slot's bid id, which is sent even when the bid failed, and the
        // ecpm on success.
        PrebidDto(
            id = result.configuration.bidderId,
            name = result.configuration.bidderName,
            bidId = result.configuration.bidSlot.bidID,
            ecpm = bid?.ecpm,
            params = bid?.params,
            latency = result.latency.millis,
            error = (result.value as? Either.Error)?.error?.message,
        )
    }

/**
 * Success, failure or unused comes from the result's subtype. ecpm takes the adapter's own value
 * on success and otherwise falls back to information.ecpm. Latency is sent only for Timed results,
 * truncated to whole milliseconds, so 1.9 ms becomes 1.
 */
internal fun AdapterLoadResult2.toDto() = InstanceDto(
    id = information.id,
    name = information.name,
    result = when (this) {
        is AdapterLoadResult2.AdapterInfo -> "success"
        is AdapterLoadResult2.AdapterError -> "failure"
        is AdapterLoadResult2.Unused -> "unused"
    },
    ecpm = (this as? AdapterLoadResult2.AdapterInfo)?.ecpm ?: information.ecpm,
    latency = (this as? AdapterLoadResult2.Timed)?.latency?.inWholeMilliseconds,
    subNetwork = (this as? AdapterLoadResult2.AdapterInfo)?.subNetwork,
    creativeId = (this as? AdapterLoadResult2.AdapterInfo)?.creativeId,
    error = (this as? AdapterLoadResult2.AdapterError)?.error?.message,
    notifyParams = information.notifyParams,
)

/**
 * Arguments are positional, so their order must match VisibilityStatusDto's constructor.
 */
internal fun AppStatus.toDto() = VisibilityStatusDto(
    visibility,
    readyPartners,
    memoryAppUsage,
    memoryAppFree,
    memoryAppThreshold,
)

/**
 * A blank user id is sent as null. installDate's epoch milliseconds become whole seconds, so 5_999
 * ms gives 5. Purchase fields are null when there is no purchase summary.
 */
internal fun UserProperties.toDto() = UserPropertiesDto2(
    appUserId = userId?.takeIf { it.isNotBlank() },
    installDate = installDate?.time?.div(1000),
    iapCount = purchaseSummary?.numberOfPurchases,
    iapSpend = purchaseSummary?.totalAmountSpent,
    iapCurrency = purchaseSummary?.currencyCode,
    customProperties = customProperties.all,
)

/**
 * Lifetime durations are truncated to whole seconds, so 90.9 s gives 90. firstEcpms keeps its
 * entry order in a LinkedHashMap, with each key replaced by key.value, and it stays null when
 * absent.
 */
internal fun GlobalStatsReport.toDto() = with(lifetimeStatsReport) {
    SessionStatsDto(
        timeSinceFirstActivity.inWholeSeconds,
        timeSinceLastActivity.inWholeSeconds,
        sessionCount,
        firstEcpms?.mapKeysTo(LinkedHashMap()) { it.key.value },
    )
}

/**
 * The lifecycle's count and how long it has run so far.
 */
internal fun AdLifecycle.toDto() = ImpressionCountersDto(
    null,
    null,
    snapshotOverallTime ?: (timeProvider.now() - startTime),
    lifecycleCount,
)

/**
 * Copies the targeted A/B tests as id and group pairs; excludeEps passes through unchanged.
 */
private fun Debugging.toDto() = DebuggingDto(
    targetedABs = targetedABs.map { TargetAbDto(id = it.id, group = it.group) },
    excludeEps = excludeEps,
)
