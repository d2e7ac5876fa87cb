/*
 * Gathers everything sent when reporting a waterfall result into one JSON body. This covers
 * session, app, SDK, device and consent data, the waterfall outcome and winning instance, extra
 * and discarded instances, counters, stats and cache state. Gson reads the private fields by
 * reflection, so making them private does not keep them out of the JSON. Only placementId, type
 * and nextPhase can be read by other Kotlin code.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.google.gson.annotations.SerializedName

/**
 * winningInstance and the optional sections near the end may be null, and with Gson's default
 * settings their keys are then left out of the body. The non-null maps and lists are written even
 * when empty.
 */
internal data class WaterfallResultRequestDTO(
    @SerializedName("session_id")
    private val sessionId: String,
    @SerializedName("app")
    private val appInfo: AppDto,
    @SerializedName("sdk")
    private val sdkInfo: SdkDto,
    @SerializedName("placement_id")
    val placementId: String,
    @SerializedName("lifecycle_id")
    private val lifecycleId: String,
    @SerializedName("waterfall_id")
    private val waterfallId: String,
    @SerializedName("test")
    private val test: Boolean,
    @SerializedName("verbose")
    private val verbose: Boolean,
    @SerializedName("waterfall_result")
    private val waterfall: List<InstanceDto>,
    @SerializedName("winning_instance")
    private val winningInstance: InstanceDto?,
    @SerializedName("custom_event_properties")
    private val customEventProperties: Map<String, Any>,
    @SerializedName("user_properties")
    private val userProperties: UserPropertiesDto2,
    @SerializedName("type")
    val type: String,
    @SerializedName("device")
    private val device: DeviceDto,
    @SerializedName("stats")
    private val stats: Map<String, Any>,
    @SerializedName("notify_params")
    private val notifyParams: Map<String, Any>,
    @SerializedName("extra_instances")
    private val extraInstances: List<InstanceDto>,
    @SerializedName("extra_instances_type")
    private val extraInstanceType: String,
    @SerializedName("instance_result_type")
    private val waterfallResultType: String,
    @SerializedName("consent")
    private val consentInformation: ConsentDto,
    @SerializedName("lcs")
    private val lifecycleScope: ImpressionCountersDto,
    @SerializedName("lts")
    private val lifetimeScope: SessionStatsDto?,
    @SerializedName("next_phase")
    val nextPhase: NextPhaseDto,
    @SerializedName("discarded_bid_instances")
    private val discardedCachedInstances: List<DiscardedCachedInstanceDto>?,
    @SerializedName("sns")
    private val sessionScopeDto: SessionScopeDto?,
    @SerializedName("cache")
    private val cachesState: CachesStateDTO?,
    @SerializedName("waterfall_info")
    private val waterfallInfo: WaterfallInfoDto?,
    @SerializedName("tfs")
    private val behavioralStatsReportTimeSeries: List<AdTypeStatsDto>?
)
