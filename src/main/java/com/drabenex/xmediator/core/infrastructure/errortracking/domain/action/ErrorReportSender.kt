/*
 * Uploads pending error reports in one background coroutine: first each stored crash or ANR file,
 * then each native crash not yet marked reported. Every report goes through send. send builds the
 * request from the current context and turns an exception into false, so one failed report does
 * not stop the others.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.action

import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.tracking.GlobalStatsReporter
import com.drabenex.xmediator.core.domain.userproperties.UserPropertiesService
import com.drabenex.xmediator.core.domain.waterfall.entities.request.RequestProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorReportRequestFactory
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.fromJson
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.ErrorReportingConstants
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure.ErrorReportApi
import com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure.NativeCrashReporter
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Sends the stored crash and ANR reports and the native crashes not reported yet to
 * xmediator/error. A sent report file is deleted and a sent native crash marked as reported; a
 * report that fails stays for the next start.
 */
@Suppress("LongParameterList")
internal class ErrorReportSender(
    private val scope: CoroutineScope,
    private val crashReportRepository: CrashReportRepository,
    private val nativeCrashReporter: NativeCrashReporter,
    private val requestFactory: ErrorReportRequestFactory,
    private val api: ErrorReportApi,
    private val appDetails: AppDetails,
    private val userPropertiesService: UserPropertiesService,
    private val requestProvider: RequestProvider,
    private val test: Boolean,
    private val verbose: Boolean,
    private val consentService: ConsentSnapshotProvider,
    private val globalStatsReporter: GlobalStatsReporter,
) {
    /**
     * Returns at once; the upload runs in scope, so cancelling that scope stops it between or
     * during reports.
     */
    operator fun invoke() {
        scope.launch {
            // Files are handled one after another. The file's last-modified time in seconds goes
            // to fromJson, and unreadable or malformed JSON counts as not sent, so the file stays.
            crashReportRepository.listReports().forEach { file ->
                val sent = runCatching { send(JSONObject(file.readText()).fromJson(file.lastModified() / 1000)) }.getOrDefault(false)
                if (sent) file.delete()
            }
            // Native crashes are handled only after all files are done, still inside the same
            // coroutine.
            nativeCrashReporter.getUnreportedCrashes().forEach { report ->
                if (send(report)) nativeCrashReporter.setReported(report)
            }
        }
    }

    /**
     * Returns true only when the API reports success; an exception thrown while building or
     * sending is logged as a warning and returns false.
     */
    private suspend fun send(report: ErrorReport): Boolean = try {
        // App status, user properties, consent and lifetime stats are taken now, at send time, not
        // from when the error happened.
        val request = requestFactory.create(
            report,
            appDetails,
            requestProvider.get(),
            userPropertiesService.userProperties,
            test,
            verbose,
            consentService.resolveConsent(),
            globalStatsReporter.buildReport(),
        )
        // The logged result carries the report id, so each report's outcome can be traced in the
        // REPORT category.
        api.sendErrorReport(request).isSuccessful.also { sent ->
            XMediatorLogger.debug(ErrorReportingConstants.reportCategory) { "Error report ${report.reportId} sent: $sent" }
        }
    } catch (e: Exception) {
        XMediatorLogger.warning(ErrorReportingConstants.reportCategory) { "Error report ${report.reportId} not sent: ${e.message}" }
        false
    }
}
