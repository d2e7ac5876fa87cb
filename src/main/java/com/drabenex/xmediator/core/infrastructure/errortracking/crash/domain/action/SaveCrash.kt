/*
 * Turns an uncaught throwable and its matched rule into a report of type crash and writes it
 * through the crash repository.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

internal class SaveCrash(
    private val errorReportFactory: ErrorReportFactory,
    private val repository: CrashReportRepository
) {
    /**
     * Only the throwable's own message and stack trace reach the factory, and causes are not
     * included.
     */
    fun save(throwable: Throwable, errorRule: ErrorRule) {
        repository.saveReport(
            errorReportFactory.createReport(
                type = "crash",
                rule = errorRule,
                message = throwable.message,
                elements = throwable.stackTrace
            )
        )
    }
}
