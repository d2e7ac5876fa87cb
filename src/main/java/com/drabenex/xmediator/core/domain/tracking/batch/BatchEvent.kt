/*
 * Holds one tracked ad event as an element of a batch waiting to be sent. Ordering uses the id
 * alone. In a sorted set, such as the one BatchSender keeps, two events with the same id therefore
 * count as one, and only the first one added is kept.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.tracking.AdOpportunityReport
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

/**
 * Each field copies a NotificationPayload field, with two exceptions: timestamp is the local clock
 * time when the event is handled, and event is the status passed in alongside the payload.
 */
internal data class BatchEvent(
    val id: String,
    val event: RequestMatchStatus,
    val timestamp: Long,
    val sessionId: String,
    val placementId: String,
    val type: AdType,
    val result: LoadResult2,
    val userProperties: UserProperties,
    val stats: Map<String, Any?>,
    val consent: CmpEnrichedConsent,
    val showDetails: FullscreenAd?,
    val adOpportunityReport: AdOpportunityReport?,
    val sessionScope: SessionScope,
    val globalStatsReport: GlobalStatsReport,
    val device: DeviceInfo,
    val discardedCachedInstances: List<DiscardedCachedInstance>?,
    val appDetails: AppDetails,
    val adSpace: String?,
    val winnerInstance: AdapterLoadResult2.AdapterInfo?,
) : Comparable<BatchEvent> {

    /**
     * Compares ids lexicographically and ignores every other field, so compareTo can return 0
     * while the derived equals returns false. Example: ids "a1" and "a2" sort "a1" first.
     */
    override fun compareTo(other: BatchEvent): Int = id.compareTo(other.id)
}
