/*
 * Holds cached ad counts per ad target, keyed by the target's string form, in insertion order.
 */
package com.drabenex.xmediator.core.domain.tracking

internal data class AdRepositoryReport(
    val cacheStatus: LinkedHashMap<String, CacheStats>
)
