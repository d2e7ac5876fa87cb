/*
 * Turns one stored ErrorReport, plus the current app, user, consent and stats context, into the
 * ErrorReportRequest sent to the error endpoint. Only the report's own fields describe the error.
 * Everything else, including the session id from the InitializationState singleton, reflects the
 * moment create runs.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.api.entities.UserProperties
import com.drabenex.xmediator.core.domain.consent.CmpEnrichedConsent
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AppStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.infrastructure.dto.ConsentDto
import com.drabenex.xmediator.core.infrastructure.dto.DeviceDto
import com.drabenex.xmediator.core.infrastructure.dto.InitEntityDto
import com.drabenex.xmediator.core.infrastructure.dto.toAppDto
import com.drabenex.xmediator.core.infrastructure.dto.toDto
import com.drabenex.xmediator.core.infrastructure.dto.toSdkDto
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportPayload
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportRequest
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState

/**
 * Builds the error endpoint's body for one stored report, with the device read when it is built.
 */
internal class ErrorReportRequestFactory(private val deviceProvider: SuspendSupplier<DeviceInfo>) {

    /**
     * Suspends while the device info is fetched. A null stacktrace becomes an empty list, and
     * a|b|c becomes three frames. Null toggles become empty, while null abTests stay null, and
     * each A/B test is copied as id, name and group. The session id comes from
     * InitializationState.instance rather than the report, so a report from an earlier session
     * carries the current session's id.
     */
    @Suppress("LongParameterList")
    suspend fun create(
        report: ErrorReport,
        appDetails: AppDetails,
        appStatus: AppStatus,
        userProperties: UserProperties,
        test: Boolean,
        verbose: Boolean,
        consent: CmpEnrichedConsent,
        globalStatsReport: GlobalStatsReport,
    ) = ErrorReportRequest(
        sessionId = InitializationState.instance.getSessionId(),
        app = appDetails.toAppDto(),
        sdk = appDetails.toSdkDto(),
        appStatus = appStatus.toDto(),
        userProperties = userProperties.toDto(),
        test = test,
        verbose = verbose,
        device = DeviceDto.fromTrackingDevice(deviceProvider.fetch()),
        // The report keeps its frames joined with "|"; the endpoint takes one string per frame.
        errorDetails = ErrorReportPayload(
            eventTimestamp = report.timestampSeconds,
            type = report.type,
            component = report.component,
            threadCount = report.threadCount,
            message = report.message,
            stacktrace = report.stacktrace?.split("|").orEmpty(),
            toggles = report.toggles.orEmpty(),
        ),
        consentInformation = ConsentDto.fromCmpEnrichedConsent(consent),
        lts = globalStatsReport.toDto(),
        abTests = report.abTests?.map { InitEntityDto(it.id, it.name, it.group) },
    )
}
