package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * One placement of the ad repository's eager or lazy list in the init reply.
 */
internal data class PlacementDto(
    @SerializedName("id") val id: String,
    @SerializedName("show_loading") val showLoading: Boolean?,
    @SerializedName("focused") val focused: Boolean?,
)
