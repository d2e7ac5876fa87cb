/*
 * Builds a payload the same way as TrackFullscreenAdJob, but it implements suspend () ->
 * NotificationPayload, so an instance can be passed directly as launchTracking's block. The
 * placement id may be null and is passed as the ad space.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal class TrackFullscreenEventJob(
    private val tracker: EventTracker2,
    private val loadResult: LoadResult2,
    private val fullscreenAd: FullscreenAd,
    private val placementId: String?
) : suspend () -> NotificationPayload {

    override suspend operator fun invoke(): NotificationPayload =
        tracker.payloadFactory.createNotificationPayload(
            loadResult = loadResult,
            showDetails = fullscreenAd,
            adSpace = placementId
        )
}
