/*
 * Holds the limits and timing for segmentation session stats; DEFAULT is what
 * DataStoreSegmentationStatsRepository returns when no stored configuration can be read.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

data class SegmentationSessionConfiguration(
    val maxRecords: Int,
    val maxRetentionTimeSeconds: Int,
    @JvmField val reportTimeframesSeconds: List<Int>,
    @JvmField val intervalUpdateTimeMs: Long,
) {
    companion object {
        @JvmField
        val DEFAULT = SegmentationSessionConfiguration(
            maxRecords = 3240,
            maxRetentionTimeSeconds = 7776000,
            intervalUpdateTimeMs = 5000L,
            reportTimeframesSeconds = emptyList()
        )
    }
}
