package com.drabenex.xmediator.core.infrastructure.errortracking.init.domain

import com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure.CrashReportRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.service.ErrorReportFactory

/**
 * Groups the report factory and crash repository that error tracking is set up with.
 */
internal class ErrorTrackingConfig(
    val errorReportFactory: ErrorReportFactory,
    val repository: CrashReportRepository
)
