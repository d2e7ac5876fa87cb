package com.drabenex.xmediator.core.domain.banner

import kotlinx.coroutines.flow.StateFlow

/**
 * The banner's root view as seen by the refresh timers and the impression trackers.
 */
interface BannerViewport {
    /**
     * As a StateFlow it always holds a value; a new collector gets the current one at once, then
     * later changes.
     */
    val beingShownFlow: StateFlow<ViewVisibility>

    fun checkViewability(area: ViewabilityArea): ViewabilityResult
}
