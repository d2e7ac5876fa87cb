/*
 * Implements suspend () -> NotificationPayload so it can run as a launchTracking block, and it
 * builds the payload with every optional argument set explicitly.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

internal class TrackInstancesJob(
    private val tracker: EventTracker2,
    private val placementId: String,
    private val loadResult: LoadResult2,
    private val fullscreenAd: FullscreenAd,
    private val instanceCache: AdOpportunityReport?,
    private val sessionId: String?,
    private val instanceList: List<DiscardedCachedInstance>?
) : suspend () -> NotificationPayload {

    /**
     * The placementId is sent as eventId and the sessionId as adSpace. The winnerInstance is
     * always null, and the discarded instance list, which may be null, is passed through
     * unchanged.
     */
    override suspend operator fun invoke(): NotificationPayload =
        tracker.payloadFactory.createNotificationPayload(
            eventId = placementId,
            loadResult = loadResult,
            showDetails = fullscreenAd,
            adOpportunityReport = instanceCache,
            adSpace = sessionId,
            winnerInstance = null,
            discardedCachedInstances = instanceList
        )
}
