/*
 * Describes the body of a waterfall request as Gson writes it. It carries session, placement and
 * lifecycle identifiers, app, SDK, device and consent data, user and custom properties, prebids
 * and several stats blocks. Each property goes out under the short or snake_case key in its
 * SerializedName annotation.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.infrastructure.dto.notification.SessionScopeDto
import com.google.gson.annotations.SerializedName

/**
 * The nullable fields device, app_status, placement_size, lts, sns, cache, tfs and debugging may
 * be null, and Gson by default leaves null fields out. The non-null maps and lists are always
 * written, even when empty.
 */
internal data class WaterfallRequestDto(
    @SerializedName("session_id") val sessionId: String,
    @SerializedName("app") val app: AppDto,
    @SerializedName("sdk") val sdk: SdkDto,
    @SerializedName("placement_id") val placementId: String,
    @SerializedName("lifecycle_id") val lifecycleId: String,
    @SerializedName("type") val type: String,
    @SerializedName("test") val test: Boolean,
    @SerializedName("verbose") val verbose: Boolean,
    @SerializedName("stats") val stats: Map<String, Any>,
    @SerializedName("prebids") val prebids: List<PrebidDto>,
    @SerializedName("device") val device: DeviceDto?,
    @SerializedName("app_status") val appStatus: VisibilityStatusDto?,
    @SerializedName("placement_size") val placementSize: PlacementSizeDto?,
    @SerializedName("user_properties") val userProperties: UserPropertiesDto2,
    @SerializedName("custom_event_properties") val customProperties: Map<String, Any>,
    @SerializedName("consent") val consentInformation: ConsentDto,
    @SerializedName("lts") val lifetimeScopeDto: SessionStatsDto?,
    @SerializedName("lcs") val lifecycleScopeDto: ImpressionCountersDto,
    @SerializedName("sns") val sessionScopeDto: SessionScopeDto?,
    @SerializedName("cache") val cachesState: CachesStateDTO?,
    @SerializedName("tfs") val behavioralStatsReportTimeSeries: List<AdTypeStatsDto>?,
    @SerializedName("debugging") val debugging: DebuggingDto?
)
