/*
 * Gathers what describes one ad request in a waterfall: session and test and verbose flags, ad
 * type, placement, lifecycle id and AdLifecycle, custom and user properties, app, device, consent
 * and stats data, optional session scope, cache state and discarded cached instances, plus the
 * current phase, load result, waterfall info and optional behavioral stats series. Every stored
 * value is a read-only property.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CachesState
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationStats
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.tracking.SessionScope
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.NextPhase
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallInfo
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.DiscardedCachedInstance

/**
 * Unlike the nearby data classes this is a plain class, so two instances are equal only when they
 * are the same object, and it has no copy() or generated toString.
 */
internal class AdRequestData(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val lifecycleId: String,
    val adLifecycle: AdLifecycle,
    val customProperties: CustomProperties,
    bidResults: BidResults,
    val stats: Map<String, Any>,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val userProperties: UserProperties,
    val consent: CmpEnrichedConsent,
    val globalStatsReport: GlobalStatsReport,
    val sessionScope: SessionScope?,
    val cachesState: CachesState?,
    val currentPhase: NextPhase,
    val loadResult: LoadResult2,
    val discardedCachedInstances: List<DiscardedCachedInstance>?,
    val waterfallInfo: WaterfallInfo,
    val behavioralStatsReportTimeSeries: SegmentationStats?
)
