package com.drabenex.xmediator.core.domain.segmentation.stats

/**
 * The reports keyed by timeframe in seconds.
 */
class SegmentationStats(val reports: Map<Int, SegmentStatsEntry>)
