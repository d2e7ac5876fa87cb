package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import kotlinx.coroutines.CoroutineScope

/**
 * Ads events tracker related to stats
 */
internal class AdsEventsTracker(
    val segmentationSessionService: SessionStats,
    val globalStatsService: GlobalStatsReporter,
    val scope: CoroutineScope
)
