package com.drabenex.xmediator.core.infrastructure.errortracking.init.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

/**
 * Groups the report factory and crash repository that error tracking is set up with.
 */
internal class ErrorTrackingConfig(
    val errorReportFactory: ErrorReportFactory,
    val repository: CrashReportRepository
) {
    /**
     * Stores a report of a failed initialization, sent with the other reports at the next start.
     */
    operator fun invoke(message: String?) {
        repository.saveReport(errorReportFactory.createReport("init", ErrorRule("xmediator", emptySet()), message, emptyArray()))
    }
}
