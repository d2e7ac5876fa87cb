/*
 * Turns native crashes Android recorded for this app's earlier processes into ErrorReports,
 * skipping ones already reported. getUnreportedCrashes reads exit reasons and drops those whose
 * timestamp in seconds is in a DataStore string set; setReported adds a report's timestamp to that
 * set, so callers must call it once a report is handled or the crash is returned again on the next
 * read.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.nativecrash.infrastructure

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.ApplicationExitInfo
import android.content.Context.ACTIVITY_SERVICE
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.flow.firstOrNull

internal class NativeCrashReporter(
    private val application: Application,
    private val dataStore: DataStore<Preferences>,
    private val errorReportFactory: ErrorReportFactory,
) {

    /**
     * Public because ReportedIdsCollector reads the set through it; values are timestamps in
     * seconds as decimal strings.
     */
    val reportedIdsKey = stringSetPreferencesKey("reported_native_crashes")
    private val logTag = Category("NATIVE-REPORTER")

    /**
     * The API 30 calls below are only reached after the supportsAppExitInfo check, which keeps
     * them off older versions.
     */
    @SuppressLint("NewApi")
    suspend fun getUnreportedCrashes(): List<ErrorReport> {
        if (!supportsAppExitInfo()) {
            XMediatorLogger.debug(logTag) { "Native crashes tracking not available for this Android version." }
            return emptyList()
        }
        val activityManager = application.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        // pid 0 and maxNum 0 ask for every recorded exit of the package, not one process or a
        // capped count.
        val exitReasons = activityManager.getHistoricalProcessExitReasons(application.packageName, 0, 0)
        val crashes = exitReasons.filter { it.reason == ApplicationExitInfo.REASON_CRASH_NATIVE }
        val reportedIds = getReportedIds()

        // Reported crashes are stored by their timestamp in seconds
        return crashes.filter { reportedIds.contains((it.timestamp / 1000).toString()).not() }.map {
            // ApplicationExitInfo timestamps are milliseconds, so 12345678 becomes 12345, the same
            // string setReported stores; threadCount is fixed at 0 and stacktrace left null here.
            ErrorReport(
                reportId = errorReportFactory.idGenerator(),
                type = "crash",
                timestampSeconds = it.timestamp / 1000,
                component = "native",
                message = it.description,
                threadCount = 0,
                stacktrace = null,
                toggles = emptySet(),
                abTests = InitializationState.pendingEntries
            )
        }.also {
            XMediatorLogger.debug(logTag) { "Returning ${it.size} native crashes" }
        }
    }

    private suspend fun getReportedIds(): Set<String> {
        // Takes only the first stored snapshot; if the flow ends without emitting, no crash counts
        // as reported.
        return ReportedCrashesFlow(dataStore.data, this@NativeCrashReporter).firstOrNull()
            ?: emptySet()
    }

    suspend fun setReported(report: ErrorReport) {
        XMediatorLogger.debug(logTag) { "setReported: $report" }
        // edit applies as one read-modify-write, so the set only grows and re-adding a stored
        // timestamp leaves it unchanged.
        dataStore.edit {
            val reportedIds = it[reportedIdsKey] ?: emptySet()
            val newIds = reportedIds + report.timestampSeconds.toString()
            it[reportedIdsKey] = newIds
        }
    }

    private fun supportsAppExitInfo() = VERSION.SDK_INT >= VERSION_CODES.R
}
