package com.drabenex.xmediator.core.domain.fullscreen.listeners

/**
 * What a network reports with a fill; extras may hold "reported_ecpm".
 */
data class AdapterLoadInfo(
    val subNetwork: String? = null,
    val creativeId: String? = null,
    val extras: Map<String, Any>? = null,
)
