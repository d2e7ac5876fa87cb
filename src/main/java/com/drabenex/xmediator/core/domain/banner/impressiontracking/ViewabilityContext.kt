/*
 * Holds a scope and viewport, with a settable job and a shown flag that starts false.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.BannerViewport
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class ViewabilityContext(
    val coroutineScope: CoroutineScope,
    val viewable: BannerViewport,
) {
    var job: Job? = null
    var shown = false
}
