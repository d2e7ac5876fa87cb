/*
 * Holds the REPORT log category used while sending error reports.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.domain

import com.drabenex.xmediator.core.utils.logging.Category

internal object ErrorReportingConstants {
    val reportCategory = Category("REPORT")
}
