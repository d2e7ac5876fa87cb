/*
 * Pairs the BidInfo being resolved with its start time.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

internal data class CurrentWaterfallInstance(val waterfallInstanceResolutionInfo: BidInfo, val startTime: Long)
