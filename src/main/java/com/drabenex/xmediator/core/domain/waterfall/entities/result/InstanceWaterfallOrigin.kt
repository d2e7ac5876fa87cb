/*
 * Identifies the placement, waterfall and lifecycle an instance came from, plus a discard reason.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

internal data class InstanceWaterfallOrigin(
    val placementId: String,
    val waterfallId: String,
    val lifecycleId: String,
    val type: DiscardReason
)
