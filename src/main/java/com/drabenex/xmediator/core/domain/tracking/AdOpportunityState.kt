package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal class AdOpportunityState {
    /**
     * The container's selectTimeProvider gives a TimeProvider either way (SystemClock is its
     * alias), so creation time is fixed when the instance is constructed.
     */
    private val timeProvider: TimeProvider2 = TimeProvider()

    var readyChecks: Int = 0
    var notReadyChecks: Int = 0
    var failToShows: Int = 0
    /**
     * Despite the name, this is a Duration built from the epoch milliseconds at creation.
     */
    val creationTimeMillis: Duration = timeProvider.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS)
    var timeUntilFirstCheck: Duration? = null
    var timeUntilLastCheck: Duration? = null

    /**
     * A show asked for while no ad was loaded.
     */
    fun registerAdNotLoadedShown() {
        failToShows++
    }

    fun registerReadyAdAttempt() {
        readyChecks++
        registerCheck()
    }

    fun registerNotReadyAdAttempt() {
        notReadyChecks++
        registerCheck()
    }

    private fun registerCheck() {
        val sinceCreation = timeProvider.currentTimeMillis().toDuration(DurationUnit.MILLISECONDS) - creationTimeMillis
        if (timeUntilFirstCheck == null) timeUntilFirstCheck = sinceCreation
        timeUntilLastCheck = sinceCreation
    }
}
