/*
 * Carries everything sent for one purchase notification. PurchaseReportFactory fills it and
 * PurchaseNotifier maps it to a DTO. Its sessionId comes from the initialization state and is
 * separate from the purchase's own sessionId.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.purchases.ReportedPurchase
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport

internal class PurchaseReportRequest(
    val purchase: ReportedPurchase,
    val sessionId: String,
    val test: Boolean,
    val verbose: Boolean,
    val appDetails: AppDetails,
    val device: DeviceInfo,
    val userProperties: UserProperties,
    val globalStatsReport: GlobalStatsReport,
)
