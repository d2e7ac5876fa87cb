/*
 * Builds a notification payload through the tracker's factory from a load result, a fullscreen ad
 * and a non-null placement id used as ad space. It is not a function type, so launchTracking needs
 * a lambda that calls it.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal class TrackFullscreenAdJob(
    private val tracker: EventTracker2,
    private val loadResult: LoadResult2,
    private val fullscreenAd: FullscreenAd,
    private val placementId: String
) {

    suspend operator fun invoke(): NotificationPayload =
        tracker.payloadFactory.createNotificationPayload(
            loadResult = loadResult,
            showDetails = fullscreenAd,
            adSpace = placementId
        )
}
