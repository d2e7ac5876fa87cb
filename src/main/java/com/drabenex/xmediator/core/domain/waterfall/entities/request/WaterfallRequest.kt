/*
 * Holds, as one immutable value, everything a waterfall request carries: fixed placement settings,
 * the ad lifecycle, bid results, caller-supplied stats and snapshots of device, app, user,
 * consent, session and cache state. Being a data class, it gets value equality and copy from its
 * fields. Four fields are nullable: bannerSize, cachesState, behavioralStatsReportTimeSeries and
 * debugging. The last three are left null by the factory when their toggle is off or when the
 * segmentation service returns none.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.api.Banner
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
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * When built by WaterfallRequestFactory, lifecycleId is always adLifecycle.lifecycleId, so the two
 * fields agree. The stats map is passed through untouched.
 */
internal data class WaterfallRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val type: AdType,
    val placementId: String,
    val lifecycleId: String,
    val adLifecycle: AdLifecycle,
    val customProperties: CustomProperties,
    val bidResults: BidResults,
    val stats: Map<String, Any>,
    val bannerSize: Banner.Size?,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val userProperties: UserProperties,
    val appStatus: AppStatus,
    val consent: CmpEnrichedConsent,
    val globalStatsReport: GlobalStatsReport,
    val sessionScope: SessionScope,
    val cachesState: CachesState?,
    val behavioralStatsReportTimeSeries: SegmentationStats?,
    val debugging: Debugging?
)
