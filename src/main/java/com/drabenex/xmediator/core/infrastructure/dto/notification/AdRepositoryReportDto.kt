/*
 * Gson data holder for per-ad-type cache status, with short JSON keys set by @SerializedName; each
 * field defaults to null.
 */
package com.drabenex.xmediator.core.infrastructure.dto.notification

import com.google.gson.annotations.SerializedName

/**
 * A field stays null when the source report had no entry for that ad target.
 */
data class AdRepositoryReportDto(
    @SerializedName("ban_p")
    val banPhoneStatus: AdTypeStatusDto? = null,

    @SerializedName("ban_t")
    val banTabletStatus: AdTypeStatusDto? = null,

    @SerializedName("ban_m")
    val banMrecStatus: AdTypeStatusDto? = null,

    @SerializedName("itt")
    val ittStatus: AdTypeStatusDto? = null,

    @SerializedName("rew")
    val rewStatus: AdTypeStatusDto? = null,

    @SerializedName("apo")
    val appOpenStatus: AdTypeStatusDto? = null,
)
