/*
 * Wraps the lifetime stats snapshot returned by GlobalStatsReporter.buildReport.
 */
package com.drabenex.xmediator.core.domain.tracking

internal data class GlobalStatsReport(
    val lifetimeStatsReport: LifetimeStatsReport
)
