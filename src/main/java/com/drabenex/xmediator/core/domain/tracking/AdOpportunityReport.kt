/*
 * Immutable snapshot of an ad opportunity's check counts, failed shows and check timings, built
 * from AdOpportunityState.
 */
package com.drabenex.xmediator.core.domain.tracking

import kotlin.time.Duration

internal data class AdOpportunityReport(
    val readyChecks: Int,
    val notReadyChecks: Int,
    val failToShows: Int,
    val timeUntilFirstCheck: Duration?,
    val timeUntilLastCheck: Duration?
)
