package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * One bid made before the waterfall request: a client bid has an ecpm and its slot's bid id, a
 * server bid only params; a failed bid carries its error instead.
 */
internal class PrebidDto(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("bid_id") val bidId: String?,
    @SerializedName("ecpm") val ecpm: Float?,
    @SerializedName("params") val params: Map<String, Any>?,
    @SerializedName("latency") val latency: Long,
    @SerializedName("error") val error: String?,
)
