/*
 * Assembles the request sent when notifying a purchase. It combines the reported purchase with the
 * session id and test/verbose settings from the shared InitializationState, the injected app
 * details, a device snapshot fetched on each build, the current user properties and a freshly
 * built global stats report.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseReportRequest
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState

internal class PurchaseReportFactory(
    val appDetails: AppDetails,
    val deviceProvider: SuspendSupplier<DeviceInfo>,
    val userPropertiesService: UserPropertiesService,
    val globalStatsReporter: GlobalStatsReporter,
) {
    /**
     * This suspends because the device info comes from a SuspendSupplier. Session id and settings
     * are read from InitializationState on every call, so a report reflects the state when it is
     * built, not when the factory was created.
     */
    suspend fun buildReport(purchase: ReportedPurchase): PurchaseReportRequest =
        PurchaseReportRequest(
            purchase = purchase,
            sessionId = InitializationState.instance.getSessionId(),
            test = InitializationState.initSettings.test,
            verbose = InitializationState.initSettings.verbose,
            appDetails = appDetails,
            device = deviceProvider.fetch(),
            userProperties = userPropertiesService.userProperties,
            globalStatsReport = globalStatsReporter.buildReport()
        )

}
