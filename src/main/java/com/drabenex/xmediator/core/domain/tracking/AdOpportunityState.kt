package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AdOpportunityState {
    /**
     * The time provider comes from the global container, so creation time is fixed when the
     * instance is constructed.
     */
    private val timeProvider: TimeProvider2 = DependencyContainer.selectTimeProvider()

    var readyChecks: Int = 0
    var notReadyChecks: Int = 0
    var failToShows: Int = 0
    /**
     * Despite the name, this is a Duration built from the epoch milliseconds at creation.
     */
    val creationTimeMillis: Duration = timeProvider.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
    var timeUntilFirstCheck: Duration? = null
    var timeUntilLastCheck: Duration? = null
}
