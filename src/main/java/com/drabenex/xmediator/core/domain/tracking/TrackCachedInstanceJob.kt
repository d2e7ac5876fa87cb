/*
 * Wraps one notification payload build as a suspend function object, so it can be handed straight
 * to EventTracker2.launchTracking and runs only if the filter accepts. It forwards the fullscreen
 * ad, the nullable opportunity report and the placement id to the tracker's payload factory.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2

internal class TrackCachedInstanceJob(
    private val tracker: EventTracker2,
    private val loadResult: LoadResult2,
    private val fullscreenAd: FullscreenAd,
    private val instanceCache: AdOpportunityReport?,
    private val placementId: String?
) : suspend () -> NotificationPayload {

    override suspend operator fun invoke(): NotificationPayload =
        tracker.payloadFactory.createNotificationPayload(
            loadResult = loadResult,
            showDetails = fullscreenAd,
            adOpportunityReport = instanceCache,
            adSpace = placementId
        )
}
