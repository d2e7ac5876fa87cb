/*
 * Builds ErrorReport values from a type, a rule, a message and stack frames, taking the id, time,
 * thread count, toggles and pending AB entries at call time, so each report captures process state
 * when createReport runs.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain.service

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.short
import java.util.UUID

internal class ErrorReportFactory(
    private val timeProvider: TimeProvider
) {

    /**
     * Public so NativeCrashReporter draws its report ids from the same source; each call yields a
     * fresh id.
     */
    val idGenerator: () -> String = ::generateId

    /**
     * An empty elements array, as the init failure path passes, gives an empty stacktrace string,
     * not null.
     */
    fun createReport(type: String, rule: ErrorRule, message: String?, elements: Array<StackTraceElement>) =
        ErrorReport(
            reportId = idGenerator(),
            type = type,
            timestampSeconds = timeProvider.currentTimeInSeconds(),
            component = rule.component,
            message = message,
            threadCount = Thread.activeCount(),
            stacktrace = elements.joinToString("|"),
            toggles = XMediatorToggles.all,
            abTests = InitializationState.pendingEntries
        )

    private fun generateId() = UUID.randomUUID().short()
}
