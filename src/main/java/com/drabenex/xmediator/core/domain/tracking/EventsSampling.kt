package com.drabenex.xmediator.core.domain.tracking

/**
 * Per ad type, the events that are sent; a null list sends every event of that type.
 */
data class EventsSampling(
    val banner: List<RequestMatchStatus>?,
    val interstitial: List<RequestMatchStatus>?,
    val rewarded: List<RequestMatchStatus>?,
    val appOpen: List<RequestMatchStatus>?,
)
