/*
 * Holds one recorded event: when it happened, its session and placement, its Type and ad type, and
 * optionally a load result or a fullscreen ad. Being a data class, it compares and copies by these
 * fields.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

/**
 * One ad event as the event viewer keeps it.
 */
internal data class ViewerEvent(
    val timestamp: Long,
    val sessionId: String,
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val type: Type,
    val adType: AdType,
    val loadResult: InternalLoadResult?,
    val showDetails: FullscreenAd?,
) {
    /**
     * The constants' names are also what name and toString return, so any text built from them
     * changes if a constant is renamed.
     */
    enum class Type {
        Created,
        MatchedRequest,
        FailedRequest,
        AdReceivedFromBuffer,
        UnmatchedRequest,
        Clicked,
        EarnedReward,
        StartedBuffering,
        Loading,
        Impression,
        ImpressionError,
        Closed,
        Destroyed,
    }
}
