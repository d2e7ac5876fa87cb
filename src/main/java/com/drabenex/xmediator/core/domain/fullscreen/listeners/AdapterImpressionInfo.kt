package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What a network reports with an impression; extras may hold "reported_sub_network".
 */
data class AdapterImpressionInfo(
    val ecpm: Float? = null,
    val extras: Map<String, Any> = emptyMap(),
)
