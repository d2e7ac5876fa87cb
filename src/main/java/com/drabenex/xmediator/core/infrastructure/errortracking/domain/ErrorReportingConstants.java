package com.drabenex.xmediator.core.infrastructure.errortracking.domain;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class ErrorReportingConstants {
    /**
     * Log category under which error reports are written.
     */
    public static final String reportCategory = Category.constructor_impl("REPORT");
}
