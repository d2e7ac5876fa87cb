/*
 * Reports app visibility, with ready partners and memory figures that may be null.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

data class AppStatus(
    val visibility: String,
    val readyPartners: List<String>?,
    val memoryAppUsage: Int?,
    val memoryAppFree: Int?,
    val memoryAppThreshold: Int?
)
