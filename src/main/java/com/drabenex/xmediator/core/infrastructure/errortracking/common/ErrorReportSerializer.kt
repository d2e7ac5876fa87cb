/*
 * Builds the JSON text sent for an error report by merging the report's fields with device info
 * and the current toggles. serialize must run in a coroutine and fetches the device once, then
 * writes one flat object with an optional nested device object and an optional ab_tests array.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.common

import com.drabenex.xmediator.core.domain.tracking.DeviceInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.request.SuspendSupplier
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.toJsonArray
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.utils.XMediatorToggles

import org.json.JSONObject

internal class ErrorReportSerializer(
    private val deviceProvider: SuspendSupplier<DeviceInfo>
) {

    suspend fun serialize(report: ErrorReport): String {
        val device = deviceProvider.fetch()
        return JSONObject().apply {
            put("id", report.reportId)
            put("type", report.type)
            // The key here is timestamp, while the on-disk form written by ErrorReportMapper uses
            // timestamp_seconds.
            put("timestamp", report.timestampSeconds)
            putOpt("component", report.component)
            putOpt("message", report.message)
            putOpt("threads_count", report.threadCount)
            // Toggles are read from XMediatorToggles when serializing, not from report.toggles, so
            // they reflect the state at send time.
            put("toggles", XMediatorToggles.all)
            putOpt("stacktrace", report.stacktrace)
            // putOpt skips null values, so a null device field is omitted rather than written as
            // JSON null.
            if (device != null) putOpt("device", JSONObject().apply {
                putOpt("make", device.make)
                putOpt("model", device.model)
                putOpt("os", device.os)
                putOpt("osv", device.osv)
                putOpt("osvr", device.osvr)
                putOpt("memory_free", device.memoryFree)
                putOpt("memory_threshold", device.memoryThreshold)
                putOpt("memory_total", device.memoryTotal)
                putOpt("web_view_package", device.webViewPackage)
                putOpt("web_view_version", device.webViewVersion)
            })
            if (report.abTests != null) {
                putOpt("ab_tests", report.abTests.toJsonArray())
            }
        }.toString()
    }
}
