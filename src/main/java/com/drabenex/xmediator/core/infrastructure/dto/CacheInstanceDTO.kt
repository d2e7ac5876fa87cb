/*
 * Maps the short JSON keys i, p, c and pr to a cache instance's id, partner, ecpm and priority.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal data class CacheInstanceDto(
    @SerializedName("i") val id: String,
    @SerializedName("p") val partner: String,
    @SerializedName("c") val ecpm: Double,
    @SerializedName("pr") val priority: Int,
)
