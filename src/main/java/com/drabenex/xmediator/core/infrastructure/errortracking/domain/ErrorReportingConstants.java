/*
 * Holds one shared logging Category, labelled "REPORT", for common use.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class ErrorReportingConstants {
    public static final Category reportCategory = new Category("REPORT");
}
