package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * An A/B test with its groups, where userGroup is the group name this user falls in.
 */
data class ABTestDTO(
    @SerializedName("id")
    val id: Int,
    @SerializedName("name")
    val name: String,
    @SerializedName("user_group")
    val userGroup: String,
    @SerializedName("groups")
    val groups: List<ABGroupDTO>
)
