package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.api.entities.ShowError

/**
 * Show details of one fullscreen ad event: time from load to show, the show error if any, and the
 * session it belongs to.
 */
internal data class FullscreenAd(
    val timeToShow: Long,
    val error: ShowError? = null,
    val sessionId: Long? = null,
)
