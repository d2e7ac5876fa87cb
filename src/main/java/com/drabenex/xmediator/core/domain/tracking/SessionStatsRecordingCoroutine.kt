/*
 * Wraps one ad-duration record so it can be launched later; invoking it suspends while the session
 * stats service records the duration for the ad type.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal class SessionStatsRecordingCoroutine(
    private val adsEventsTracker: AdsEventsTracker,
    private val adType: AdType,
    private val durationMillis: Long,
) {
    suspend operator fun invoke() = adsEventsTracker.segmentationSessionService.trackAdDuration(adType, durationMillis)
}
