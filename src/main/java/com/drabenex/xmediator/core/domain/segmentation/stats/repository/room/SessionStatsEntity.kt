/*
 * A Room row for one session, keyed by session id, holding its start time, active and total
 * durations, and per-format running totals of impressions, eCPM sums, closes and display
 * durations. Every counter defaults to zero, so a new session can be inserted with only its id and
 * times.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
@Suppress("ConstructorParameterNaming")
data class SessionStatsEntity(
    @PrimaryKey @JvmField val sessionId: String,
    @JvmField val startedAt: Long,
    @JvmField val activeDuration: Long,
    @JvmField val totalDuration: Long,

    val banImps: Int = 0,
    val sumBanEcpm: Double = 0.0,

    val ittImps: Int = 0,
    val sumIttEcpm: Double = 0.0,
    val ittCloses: Int = 0,
    val sumIttDuration: Long = 0,

    val rewImps: Int = 0,
    val sumRewEcpm: Double = 0.0,
    val rewCloses: Int = 0,
    val sumRewDuration: Long = 0,

    val apoImps: Int = 0,
    val sumApoEcpm: Double = 0.0,
    val apoCloses: Int = 0,
    val sumApoDuration: Long = 0
)
