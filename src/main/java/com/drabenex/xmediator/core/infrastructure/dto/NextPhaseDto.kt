package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The further phase a waterfall reply offers, sent back as is to ask for it.
 */
internal class NextPhaseDto(
    @SerializedName("id") val id: String,
    @SerializedName("placement_id") val placementId: String,
)
