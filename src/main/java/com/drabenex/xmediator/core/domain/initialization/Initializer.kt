/*
 * Builds the initialization request by gathering session, user, device, app status, consent, stats
 * and optional debugging data from the injected collaborators. Invoke reads these inputs, logs the
 * consent fields and then returns one InitializationRequest that carries the given placement ids.
 * Each IAB consent field that is present is logged twice: first an info line saying only that it
 * exists, then a debug line with its contents. Absent fields produce no log output.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.consent.infrastructure.format
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.initialization.entities.InitializationRequest
import com.drabenex.xmediator.core.domain.initialization.utils.initLog
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.loomit.abtests.domain.ABTestService

internal class Initializer(
    private val test: Boolean,
    private val verbose: Boolean,
    private val appDetails: AppDetails,
    private val deviceProvider: SuspendSupplier<DeviceInfo>,
    private val appStatusProvider: RequestProvider,
    private val consentRepository: ConsentSnapshotProvider,
    private val userPropertiesService: UserPropertiesService,
    private val sessionManager: InitConfiguration,
    private val globalStatsReporter: GlobalStatsReporter,
    private val segmentationSessionService: SessionStats,
    private val abTestService: ABTestService
) {
    /**
     * placementIds is passed through unchanged, and sessionId is read from the current session at
     * call time, so each call reflects whichever session is active then.
     */
    suspend operator fun invoke(placementIds: Set<String>): InitializationRequest {
        val sessionId = sessionManager.session.id
        val userProperties = userPropertiesService.userProperties
        val deviceInfo = deviceProvider.fetch()
        val status = appStatusProvider.get()
        val consent = consentRepository.resolveConsent()

        // These calls run before the stats are built and touch only non-null fields; for example,
        // a null tcString skips both its info line and its debug line.
        consent.logGdprApplies()
        consent.logTcString()
        consent.logUspString()
        consent.logAddtlConsent()

        val globalStatsReport = globalStatsReporter.buildReport()
        val sessionStats = segmentationSessionService.getSessionStats()

        // Debugging info is gathered only when the Loomit debugging suite toggle is on; otherwise
        // the A/B test service is not called and the request carries null for debugging.
        val loomitTestsInfo = if(XMediatorToggles.isLoomitDebuggingSuiteEnabled) {
            abTestService.getDebugging()
        } else {
            null
        }

        // The session stats go into behavioralStatsReportTimeSeries, and the A/B debugging info
        // goes into debugging.
        return InitializationRequest(
            sessionId = sessionId,
            test = test,
            verbose = verbose,
            userProperties = userProperties,
            placementIds = placementIds,
            appDetails = appDetails,
            device = deviceInfo,
            appStatus = status,
            consent = consent,
            globalStatsReport = globalStatsReport,
            behavioralStatsReportTimeSeries = sessionStats,
            debugging = loomitTestsInfo
        )
    }

    /**
     * Both messages are handed to the logger as functions rather than built strings, so whether
     * the text is produced is up to the logger.
     */
    private fun CmpEnrichedConsent.logGdprApplies() {
        cmpConsent.gdprApplies?.let { gdprApplies ->
            XMediatorLogger.info(Category.initLog, ::gdprPresentMessage)
            XMediatorLogger.debug(Category.initLog) { formatGdprApplies(gdprApplies) }
        }
    }

    private fun CmpEnrichedConsent.logTcString() {
        cmpConsent.tcString?.let { tcString ->
            XMediatorLogger.info(Category.initLog, ::tcStringPresentMessage)
            XMediatorLogger.debug(Category.initLog) { formatTcString(tcString) }
        }
    }

    private fun CmpEnrichedConsent.logUspString() {
        cmpConsent.usPrivacyString?.let { uspString ->
            XMediatorLogger.info(Category.initLog, ::uspPresentMessage)
            XMediatorLogger.debug(Category.initLog) { formatUspString(uspString) }
        }
    }

    private fun CmpEnrichedConsent.logAddtlConsent() {
        cmpConsent.acString?.let { addtlConsent ->
            XMediatorLogger.info(Category.initLog, ::addtlConsentPresentMessage)
            XMediatorLogger.debug(Category.initLog) { formatAddtlConsent(addtlConsent) }
        }
    }

    private fun gdprPresentMessage() = "IABTCF_gdprApplies is present"
    private fun tcStringPresentMessage() = "IABTCF_TCString is present"
    private fun uspPresentMessage() = "IABUSPrivacy_String is present"
    private fun addtlConsentPresentMessage() = "IABTCF_AddtlConsent is present"
    /**
     * The integer gdprApplies value is interpolated directly, while the three string values go
     * through format with a label prefix.
     */
    private fun formatGdprApplies(gdprApplies: Int) = "IABTCF_gdprApplies contents: $gdprApplies"
    private fun formatTcString(tcString: String) = format("IABTCF_TCString contents: ", tcString)
    private fun formatUspString(uspString: String) =
        format("IABUSPrivacy_String contents: ", uspString)

    private fun formatAddtlConsent(addtlConsent: String) =
        format("IABTCF_AddtlConsent contents: ", addtlConsent)
}
