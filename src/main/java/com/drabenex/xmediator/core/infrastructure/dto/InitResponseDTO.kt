package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.consent.EconomicArea
import com.drabenex.xmediator.core.domain.initialization.entities.InitResponse
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Timeouts and durations arrive as plain Long numbers. Only maxSessionBackgroundTime becomes a
 * Duration, with its value read as milliseconds.
 */
internal data class InitResponseDTO(
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("partners")
    val partners: List<PartnerDto>,
    @SerializedName("init_timeout")
    val initTimeout: Long,
    @SerializedName("auction_timeout")
    val auctionTimeout: Long,
    @SerializedName("stats")
    val stats: StatsDto,
    @SerializedName("retry_load")
    val retryLoadConfiguration: RetryLoadConfigurationDto?,
    @SerializedName("toggles")
    val toggles: Set<String>,
    @SerializedName("economic_area")
    val economicArea: String?,
    @SerializedName("remote_config")
    val remoteConfig: Map<String, Any>?,
    @SerializedName("is_test_device")
    val isTestDevice: Boolean,
    @SerializedName("sleep_duration")
    val sleepDuration: Long?,
    @SerializedName("max_session_background_time")
    val maxSessionBackgroundTime: Long?,
    @SerializedName("ab_tests")
    val abTests: List<InitEntityDto>?,
    @SerializedName("ar")
    val adRepositoryConfig: AdRepositoryConfigDto?,
    @SerializedName("mappings")
    val mappings: Map<String, NetworkConfigDto>?,
    @SerializedName("sbic")
    val instanceCachingConfig: InstanceCachingConfigDto?,
    @SerializedName("events_config")
    val eventsConfig: EventsConfigDto?,
    @SerializedName("loggers")
    val loggersConfiguration: LoggingConfigDto?,
    @SerializedName("ssc")
    val segmentationSessionConfiguration: SegmentationStatsDto?,
    @SerializedName("scope")
    val scope: String?,
) {
    /**
     * Fallbacks for absent values: remoteConfig and mappings become empty maps,
     * pacingSleepDuration becomes 10000, and loggers fall back to LoggersConfiguration.disabled.
     * The other nullable sections stay null. For example, a max_session_background_time of 30000
     * becomes a 30-second Duration, and a missing one stays null.
     */
    fun toDomain(): InitResponse {
        // partners and abTests are collected into new ArrayList instances. economicArea wraps the
        // raw string in EconomicArea without any check here.
        return InitResponse(
            sessionId = sessionId,
            partners = ArrayList(partners.map { it.toDomain() }),
            initTimeout = initTimeout,
            auctionTimeout = auctionTimeout,
            stats = stats.toDomain(),
            retryLoadConfiguration = retryLoadConfiguration?.toDomain(),
            economicArea = economicArea?.let { EconomicArea(it) },
            remoteConfig = remoteConfig ?: emptyMap(),
            isTestDevice = isTestDevice,
            pacingSleepDuration = sleepDuration ?: 10000,
            maxSessionBackgroundTime = maxSessionBackgroundTime?.toDuration(DurationUnit.MILLISECONDS),
            abTests = abTests?.mapTo(ArrayList()) { it.toEntity() },
            adRepositoryConfig = adRepositoryConfig?.toDomain(),
            mappings = mappings?.mapValues { it.value.toDomain() } ?: emptyMap(),
            instanceCachingConfig = instanceCachingConfig?.toDomain(),
            eventsConfig = eventsConfig?.toTrackingConfig(),
            loggersConfiguration = loggersConfiguration?.toDomain()
                ?: LoggersConfiguration.disabled,
            segmentationSessionConfiguration = segmentationSessionConfiguration?.toDomain(),
            scope = scope
        )
    }
}
