/*
 * Collects the session identifier, test and verbose flags, user properties, app details, device
 * info, app status, consent and stats reports into one data class.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationStats
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.Debugging

/**
 * placementIds, behavioralStatsReportTimeSeries and debugging are nullable, so a request may omit
 * them; placementIds is a Set, so duplicate ids collapse to one.
 */
internal data class InitializationRequest(
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val userProperties: UserProperties,
    val placementIds: Set<String>?,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val appStatus: AppStatus,
    val consent: CmpEnrichedConsent,
    val globalStatsReport: GlobalStatsReport,
    val behavioralStatsReportTimeSeries: SegmentationStats?,
    val debugging: Debugging?
)
