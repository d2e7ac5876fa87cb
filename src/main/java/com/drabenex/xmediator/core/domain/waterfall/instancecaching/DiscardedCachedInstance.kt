/*
 * Records a dropped cached instance with the eCPM it lost to.
 */
package com.drabenex.xmediator.core.domain.waterfall.instancecaching

internal data class DiscardedCachedInstance(
    val id: String,
    val lossEcpm: Float,
    val notifyParams: Map<String, Any?>?,
)
