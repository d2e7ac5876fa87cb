package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * A further phase (post-bid) the server offers after a waterfall; it is asked for with this id.
 */
internal data class NextPhase(
    val id: String,
    val placementId: String,
)
