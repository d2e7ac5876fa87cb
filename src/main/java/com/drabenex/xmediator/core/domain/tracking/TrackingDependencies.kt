/*
 * Groups an event tracker, a clock and a stats events tracker into one object to pass around.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider2

internal class TrackingDependencies(
    val notifierService: EventTracker2,
    val timeProvider: TimeProvider2,
    val adsEventsTracker: AdsEventsTracker,
)
