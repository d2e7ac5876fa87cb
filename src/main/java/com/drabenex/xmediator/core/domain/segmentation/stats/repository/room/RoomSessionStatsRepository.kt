/*
 * Keeps per-session segmentation statistics in a DAO-backed store that implements
 * SegmentationStatsStore. addImpression inserts a row keyed by the session id. reset rewrites that
 * row's durations, and addEcpm and addDuration send each value to a DAO update chosen by ad type.
 * updateSessionTime asks the DAO for a report. Every public method catches Exception and logs it,
 * so storage failures never reach callers, and updateSessionTime returns null in that case.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter
import com.drabenex.xmediator.core.domain.initialization.session.SessionInfo
import com.drabenex.xmediator.core.domain.segmentation.stats.repository.SegmentationStatsStore
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class RoomSessionStatsRepository(
    private val sessionStatsDao: SessionStatsDao
) : SegmentationStatsStore {

    /**
     * Despite its name, this records no impression: it inserts a session row built from the
     * SessionInfo's id, start date and both durations.
     */
    override suspend fun addImpression(sessionInfo: SessionInfo) {
        try {
            val sessionEntity = SessionStatsEntity(
                sessionId = sessionInfo.id,
                startedAt = sessionInfo.startDate,
                activeDuration = sessionInfo.activeDuration,
                totalDuration = sessionInfo.totalDuration
            )
            sessionStatsDao.insertSessionStats(sessionEntity)
        } catch (e: Exception) {
            // Only this failure is logged at error level; the other methods log their failures as
            // warnings.
            XMediatorLogger.error(SessionStatsLog.TAG) { addSessionErrorMessage(e) }
        }
    }

    /**
     * Because reset is not suspend, the DAO update runs synchronously on the calling thread, and
     * only the two durations of the row matching the session id are changed.
     */
    override fun reset(sessionInfo: SessionInfo) {
        try {
            sessionStatsDao.updateDurations(
                sessionId = sessionInfo.id,
                activeDuration = sessionInfo.activeDuration,
                totalDuration = sessionInfo.totalDuration
            )
        } catch (e: Exception) {
            XMediatorLogger.warning(SessionStatsLog.TAG) { updateSessionErrorMessage(e) }
        }
    }

    override suspend fun addEcpm(sessionInfo: SessionInfo, adType: AdType?, value: Float) {
        try {
            // A null adType, or any type without a branch, reaches else, which logs a warning and
            // stores nothing.
            when (adType) {
                // The Float is widened to Double for the DAO, so 0.1f arrives as
                // 0.10000000149011612 rather than 0.1.
                AdType.BANNER -> sessionStatsDao.addBanEcpm(
                    sessionId = sessionInfo.id,
                    ecpm = value.toDouble()
                )

                AdType.INTERSTITIAL -> sessionStatsDao.addIttEcpm(
                    sessionId = sessionInfo.id,
                    ecpm = value.toDouble()
                )

                AdType.APP_OPEN -> sessionStatsDao.addApoEcpm(
                    sessionId = sessionInfo.id,
                    ecpm = value.toDouble()
                )

                AdType.REWARDED -> sessionStatsDao.addRewEcpm(
                    sessionId = sessionInfo.id,
                    ecpm = value.toDouble()
                )

                else -> XMediatorLogger.warning(SessionStatsLog.TAG) {
                    attemptedImpressionMessage(adType)
                }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(SessionStatsLog.TAG) { impressionErrorMessage(adType, e) }
        }
    }

    override suspend fun addDuration(sessionInfo: SessionInfo, adType: AdType?, value: Long) {
        try {
            // There is no BANNER branch here, so a banner duration falls into else and is only
            // logged.
            when (adType) {
                AdType.INTERSTITIAL -> sessionStatsDao.addIttDuration(
                    sessionId = sessionInfo.id,
                    duration = value
                )

                AdType.APP_OPEN -> sessionStatsDao.addApoDuration(
                    sessionId = sessionInfo.id,
                    duration = value
                )

                AdType.REWARDED -> sessionStatsDao.addRewDuration(
                    sessionId = sessionInfo.id,
                    duration = value
                )

                else -> XMediatorLogger.warning(SessionStatsLog.TAG) {
                    attemptedCloseMessage(adType)
                }
            }
        } catch (e: Exception) {
            XMediatorLogger.warning(SessionStatsLog.TAG) { closeErrorMessage(adType, e) }
        }
    }


    /**
     * Null means either that the DAO produced no report or that the query threw, and callers
     * cannot tell these cases apart.
     */
    override suspend fun updateSessionTime(id: String, timestamp: Long): SessionStatsReport? {
        return try {
            // The DAO's report of the other sessions is converted into the report returned to callers.
            sessionStatsDao.getReport(id, timestamp)?.toSessionStatsReport()
        } catch (e: Exception) {
            XMediatorLogger.warning(SessionStatsLog.TAG) {
                reportErrorMessage(timestamp, e)
            }
            null
        }
    }

    private fun attemptedImpressionMessage(adType: AdType?) =
        "Attempted to track impression for ad type $adType"

    /**
     * The prefix is passed to ExceptionFormatter as a StringBuilder, and a null adType is appended
     * as the text "null".
     */
    private fun impressionErrorMessage(adType: AdType?, e: Exception) =
        ExceptionFormatter.format(e, StringBuilder("Error tracking impression for adType ").append(adType).append(": "))

    private fun attemptedCloseMessage(adType: AdType?) =
        "Attempted to track close for ad type $adType"

    private fun closeErrorMessage(adType: AdType?, e: Exception) =
        ExceptionFormatter.format(e, StringBuilder("Error tracking close for adType ").append(adType).append(": "))

    private fun addSessionErrorMessage(e: Exception) =
        ExceptionFormatter.format(e, StringBuilder("Error adding new session: "))

    private fun updateSessionErrorMessage(e: Exception) =
        ExceptionFormatter.format(e, StringBuilder("Error updating session: "))

    /**
     * The timestamp is appended as its raw Long value, not as a formatted date.
     */
    private fun reportErrorMessage(date: Long, e: Exception) =
        ExceptionFormatter.format(e, StringBuilder("Error generating report for date ").append(date).append(": "))
}
