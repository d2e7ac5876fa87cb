package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.google.gson.annotations.SerializedName

/**
 * Request body sent to initialize. Field names follow the server's JSON keys.
 */
data class InitializationRequestDTO(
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

    /**
     * Builds the DTO from the domain request, converting dates, durations and nested types into
     * plain wire values.
     */
    companion object Mapper {
        /**
         * Both app and sdk are derived from the same appDetails. placementIds is copied to a list,
         * so a null collection stays null.
         */
        fun fromDomain(initializationRequest: InitializationRequest): InitializationRequestDTO {
            return InitializationRequestDTO(
                sessionId = initializationRequest.sessionId,
                app = initializationRequest.appDetails.toAppDto(),
                sdk = initializationRequest.appDetails.toSdkDto(),
                test = initializationRequest.test,
                verbose = initializationRequest.verbose,
                placementIds = initializationRequest.placementIds?.toList(),
                device = DeviceDto.FACTORY.fromTrackingDevice(initializationRequest.device),
                appStatus = VisibilityStatusDto(
                    visibility = initializationRequest.appStatus.visibility,
                    notReadyPartners = initializationRequest.appStatus.readyPartners,
                    usedMemoryInBytes = initializationRequest.appStatus.memoryAppUsage,
                    freeMemoryInBytes = initializationRequest.appStatus.memoryAppFree,
                    startedLowMemoryUsage = initializationRequest.appStatus.memoryAppThreshold,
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
                consentInformation = ConsentDto.FACTORY.fromCmpEnrichedConsent(initializationRequest.consent),
                lifeTimeScopeDto = SessionStatsDto(
                    firstShow = initializationRequest.globalStatsReport.lifetimeStatsReport.firstShow.inWholeSeconds,
                    lastShow = initializationRequest.globalStatsReport.lifetimeStatsReport.lastShow.inWholeSeconds,
                    numberOfImpressions = initializationRequest.globalStatsReport.lifetimeStatsReport.showCount,
                    cpm = initializationRequest.globalStatsReport.lifetimeStatsReport.cpmByAdType?.mapKeys { it.key.value }
                ),
                cmpAutomationResult = initializationRequest.consent.cmpAutomationResult
                    ?.let {
                        // Sent only when consent carries a CMP automation result. The status is
                        // sent as its numeric code.
                        ProviderStatusDto(
                            initializationStatus = it.initializationStatus.code,
                            usPrivacyString = it.usPrivacyString,
                            connectionStatus = it.connectionStatus,
                            tcfString = it.tcfString
                        )
                    },
                behavioralStatsReportTimeSeries = AdTypeStatsDto.AdTypeStatsMapper.fromDomain(initializationRequest.behavioralStatsReportTimeSeries),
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
