/*
 * Declares the suspend operations that accumulate per-session ad stats, keyed by SessionInfo and,
 * for eCPM and duration, an optional AdType.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository

import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

interface SegmentationStatsStore {
    suspend fun addImpression(sessionInfo: SessionInfo)
    suspend fun addEcpm(sessionInfo: SessionInfo, adType: AdType?, ecpm: Float)
    suspend fun addDuration(sessionInfo: SessionInfo, adType: AdType?, duration: Long)
    /**
     * Takes only the session id and returns a nullable report, so callers must handle a null
     * result.
     */
    suspend fun updateSessionTime(sessionId: String, totalDuration: Long): SessionStatsReport?
    fun reset(sessionInfo: SessionInfo)
}
