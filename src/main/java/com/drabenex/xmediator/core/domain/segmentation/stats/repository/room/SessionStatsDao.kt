package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

/**
 * Per-session counters in segmentation_session_stats; SessionStatsRoomDao implements it.
 */
internal interface SessionStatsDao {
    suspend fun insertSessionStats(entity: SessionStatsEntity)

    /**
     * Each add call adds to the counters of the given session row; Ban, Itt, Rew and Apo each have
     * their own.
     */
    suspend fun addBanEcpm(sessionId: String, ecpm: Double)

    suspend fun addIttEcpm(sessionId: String, ecpm: Double)

    suspend fun addRewEcpm(sessionId: String, ecpm: Double)

    suspend fun addApoEcpm(sessionId: String, ecpm: Double)

    /**
     * Durations build up per session the same way as the ecpm totals.
     */
    suspend fun addIttDuration(sessionId: String, duration: Long)

    suspend fun addRewDuration(sessionId: String, duration: Long)

    suspend fun addApoDuration(sessionId: String, duration: Long)

    /**
     * Blocking, not suspending: must be called off the main thread.
     */
    fun updateDurations(sessionId: String, activeDuration: Long, totalDuration: Long)

    /**
     * Totals of the sessions other than sessionId that started at or after since.
     */
    suspend fun getReport(sessionId: String, since: Long): SessionStatsReportEntity?
}
