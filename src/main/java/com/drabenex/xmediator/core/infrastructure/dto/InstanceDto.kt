package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The outcome of one waterfall instance, as reported with a next-phase request.
 */
internal class InstanceDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("result") val result: String,
    @SerializedName("ecpm") val ecpm: Float,
    @SerializedName("latency") val latency: Long?,
    @SerializedName("sub_network") val subNetwork: String?,
    @SerializedName("creative_id") val creativeId: String?,
    @SerializedName("error") val error: String?,
    @SerializedName("notify_params") val notifyParams: Map<String, Any?>?,
)
