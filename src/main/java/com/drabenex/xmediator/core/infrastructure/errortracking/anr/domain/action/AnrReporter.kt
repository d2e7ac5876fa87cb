/*
 * Builds an error report tagged "anr" from the matched rule, the system's short message and the
 * main-thread stack, then saves it through the crash report repository in a single call.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal class AnrReporter(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: CrashReportRepository,
) {
    fun report(errorRule: ErrorRule, shortMsg: String, stacktrace: Array<StackTraceElement>) {
        repository.saveReport(errorReportFactory.createReport("anr", errorRule, shortMsg, stacktrace))
    }
}
