/*
 * Holds one A/B test group as parsed from JSON: its name, share percentage and mediator names.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

data class ABGroupDTO(
    @SerializedName("name")
    val name: String,
    @SerializedName("percent")
    val percent: Int,
    @SerializedName("mediators")
    val mediators: List<String>
)
