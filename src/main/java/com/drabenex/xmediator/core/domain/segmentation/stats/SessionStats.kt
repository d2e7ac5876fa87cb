package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * Records ad values and durations per session and gives the per-timeframe reports.
 */
interface SessionStats {
    /**
     * Nullable: callers must handle the case of no stats yet.
     */
    fun getSessionStats(): SegmentationStats?

    suspend fun onInitialized(config: SegmentationSessionConfiguration)

    suspend fun reset()

    /**
     * Not suspending, unlike the recording calls.
     */
    fun start()

    suspend fun trackAdDuration(type: AdType, durationMillis: Long)

    suspend fun trackAdValue(type: AdType, ecpm: Float)
}
