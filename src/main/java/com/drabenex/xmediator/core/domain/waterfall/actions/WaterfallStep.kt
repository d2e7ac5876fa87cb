/*
 * A step runs and returns the next step, or null.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

internal interface WaterfallStep {
    suspend fun execute(): WaterfallStep?
}
