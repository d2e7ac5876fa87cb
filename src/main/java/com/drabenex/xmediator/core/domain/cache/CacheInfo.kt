/*
 * Snapshot of one cached instance: id, partner, eCPM and priority.
 */
package com.drabenex.xmediator.core.domain.cache

internal data class CacheInfo(
    val id: String,
    val partner: String,
    val ecpm: Float,
    val priority: Int
)
