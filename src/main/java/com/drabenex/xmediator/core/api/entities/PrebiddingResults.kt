/*
 * Groups prebid outcomes, successes and failures alike, in one list.
 */
package com.drabenex.xmediator.core.api.entities

data class PrebiddingResults(
    val results: List<PrebidResult>,
)
