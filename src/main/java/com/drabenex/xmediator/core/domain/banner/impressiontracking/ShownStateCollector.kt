/*
 * Sets the context's shown flag on a Shown visibility value; other values never clear it.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.ViewVisibility

internal class ShownStateCollector(private val tracker: ViewabilityContext) {
    suspend fun collect(it: ViewVisibility) {
        if (it == ViewVisibility.Shown) {
            tracker.shown = true
        }
    }
}
