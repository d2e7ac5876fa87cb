/*
 * Holds one tracking notification's data in a single immutable record. NotificationPayloadCreator
 * fills it from a load result and from snapshots taken when the payload is built: stats, user
 * properties, device, consent, global stats and session scope.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2.AdapterInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

/**
 * The creator leaves the nullable fields null unless its caller passes them: show details,
 * opportunity report, ad space, winner instance and discarded cached instances. It sets every
 * other field on each call.
 */
internal data class NotificationPayload(
    val eventId: String,
    val placementId: String,
    val sessionId: String,
    val appDetails: AppDetails,
    val loadResult: LoadResult2,
    val stats: Map<String, Any>,
    val userProperties: UserProperties,
    val type: AdType,
    val device: DeviceInfo,
    val showDetails: FullscreenAd?,
    val consent: CmpEnrichedConsent,
    val adOpportunityReport: AdOpportunityReport?,
    val globalStatsReport: GlobalStatsReport,
    val adSpace: String?,
    val winnerInstance: AdapterInfo?,
    val sessionScope: SessionScope,
    val discardedCachedInstances: List<DiscardedCachedInstance>?,
    val waterfallInfo: WaterfallInfo,
)
