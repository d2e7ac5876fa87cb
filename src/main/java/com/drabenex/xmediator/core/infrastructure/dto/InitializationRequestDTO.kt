/*
 * Builds the JSON body of the initialization request from the domain InitializationRequest, with
 * field names set by the SerializedName annotations. The Mapper companion's fromDomain does the
 * whole conversion. It reads the domain object's nested parts and flattens them into DTOs for app,
 * sdk, device, app status, user properties, consent, lifetime stats, time series and debugging.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

/**
 * Fields typed as nullable carry null when the domain value is absent, for example placementIds
 * when the request has none or debugging when no debugging data is set.
 */
internal data class InitializationRequestDTO(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("app")
    val app: AppDto,
    @SerializedName("sdk")
    val sdk: SdkDto,
    @SerializedName("test")
    val test: Boolean,
    @SerializedName("verbose")
    val verbose: Boolean,
    @SerializedName("placement_ids")
    val placementIds: List<String>?,
    @SerializedName("device")
    val device: DeviceDto,
    @SerializedName("app_status")
    val appStatus: VisibilityStatusDto,
    @SerializedName("user_properties")
    val userProperties: UserPropertiesDto2,
    @SerializedName("consent")
    val consentInformation: ConsentDto,
    @SerializedName("lts")
    val lifeTimeScopeDto: SessionStatsDto?,
    @SerializedName("cmp_result")
    val cmpAutomationResult: ProviderStatusDto?,
    @SerializedName("tfs")
    val behavioralStatsReportTimeSeries: List<AdTypeStatsDto>?,
    @SerializedName("debugging")
    val debugging: DebuggingDto?,
) {

    companion object Mapper {
        /**
         * appDetails feeds both the app and sdk DTOs. appStatus.memoryAppFree is sent as
         * memoryAppFreePercentage. A null or blank userId is sent as null. installDate
         * milliseconds are divided by 1000 with integer division, so 90500 becomes 90. The
         * purchase fields stay null when there is no purchase summary.
         */
        fun fromDomain(initializationRequest: InitializationRequest): InitializationRequestDTO {
            // Lifetime durations are truncated to whole seconds, so 90.9 seconds is sent as 90.
            // The firstEcpms keys are replaced by their value property inside a LinkedHashMap,
            // which keeps the entry order; if two keys share a value, the later entry wins. Time
            // series conversion is delegated to AdTypeStatsDto.AdTypeStatsMapper. Debugging keeps
            // only the id and group of each targeted AB test and passes excludeEps through
            // unchanged.
            return InitializationRequestDTO(
                sessionId = initializationRequest.sessionId,
                app = initializationRequest.appDetails.toAppDto(),
                sdk = initializationRequest.appDetails.toSdkDto(),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                placementIds = initializationRequest.placementIds?.toList(),
                device = DeviceDto.fromTrackingDevice(initializationRequest.device),
                appStatus = VisibilityStatusDto(
                    visibility = initializationRequest.appStatus.visibility,
                    readyPartners = initializationRequest.appStatus.readyPartners,
                    memoryAppUsage = initializationRequest.appStatus.memoryAppUsage,
                    memoryAppFreePercentage = initializationRequest.appStatus.memoryAppFree,
                    memoryAppThreshold = initializationRequest.appStatus.memoryAppThreshold,
                ),
                userProperties = UserPropertiesDto2(
                    appUserId = initializationRequest.userProperties.userId.takeIf { it.isNullOrBlank() == false },
                    // install date in epoch seconds
                    installDate = initializationRequest.userProperties.installDate?.time?.div(1000),
                    iapCount = initializationRequest.userProperties.purchaseSummary?.numberOfPurchases,
                    iapSpend = initializationRequest.userProperties.purchaseSummary?.totalAmountSpent,
                    iapCurrency = initializationRequest.userProperties.purchaseSummary?.currencyCode,
                    customProperties = initializationRequest.userProperties.customProperties.all,
                ),
                consentInformation = ConsentDto.fromCmpEnrichedConsent(initializationRequest.consent),
                lifeTimeScopeDto = SessionStatsDto(
                    initializationRequest.globalStatsReport.lifetimeStatsReport.timeSinceFirstActivity.inWholeSeconds,
                    initializationRequest.globalStatsReport.lifetimeStatsReport.timeSinceLastActivity.inWholeSeconds,
                    initializationRequest.globalStatsReport.lifetimeStatsReport.sessionCount,
                    initializationRequest.globalStatsReport.lifetimeStatsReport.firstEcpms?.mapKeysTo(LinkedHashMap()) { it.key.value }
                ),
                cmpAutomationResult = initializationRequest.consent.cmpAutomationResult
                    ?.let {
                        // This is built only when the consent carries a CMP automation result. The
                        // initialization status is sent as its code, next to the provider name,
                        // the version and canRequestAds.
                        ProviderStatusDto(
                            it.initializationStatus.code,
                            it.providerName,
                            it.providerVersion,
                            it.canRequestAds
                        )
                    },
                behavioralStatsReportTimeSeries = AdTypeStatsDto.AdTypeStatsMapper.map(initializationRequest.behavioralStatsReportTimeSeries),
                debugging = initializationRequest.debugging?.let { d ->
                    DebuggingDto(
                        targetedABs = d.targetedABs.map { TargetAbDto(id = it.id, group = it.group) },
                        excludeEps = d.excludeEps,
                    )
                }
            )
        }
    }
}
