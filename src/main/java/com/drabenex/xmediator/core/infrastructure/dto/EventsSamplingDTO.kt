package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.tracking.EventsSampling
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.google.gson.annotations.SerializedName

data class EventsSamplingDTO(
    @SerializedName("ban")
    val banner: List<String>?,
    @SerializedName("itt")
    val interstitial: List<String>?,
    @SerializedName("rew")
    val rewarded: List<String>?,
    @SerializedName("apo")
    val appOpen: List<String>?,
) {
    fun toDomain(): EventsSampling {
        // A missing list stays null rather than becoming empty. Any string for which fromValue
        // returns null is dropped, so the domain list can be shorter than the JSON one.
        val banner = banner?.mapNotNull { RequestMatchStatus.fromValue(it) }
        val interstitial = interstitial?.mapNotNull { RequestMatchStatus.fromValue(it) }
        val rewarded = rewarded?.mapNotNull { RequestMatchStatus.fromValue(it) }
        val appOpen = appOpen?.mapNotNull { RequestMatchStatus.fromValue(it) }
        return EventsSampling(banner, interstitial, rewarded, appOpen)
    }
}
