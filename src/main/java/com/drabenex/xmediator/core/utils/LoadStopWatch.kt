package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2

/**
 * Measures how long a load took as the app perceives it, from the load call to the result.
 */
internal class LoadStopWatch(private val timeProvider: TimeProvider2 = TimeProvider()) {
    private var start: Long? = null

    fun createAndStart() {
        start = timeProvider.now()
    }

    /**
     * Zero when the watch was not started.
     */
    fun stopAndGetTime(): Duration {
        // The units are whatever timeProvider.now returns; e.g. a start of 1000 and a now of 1250
        // give 250.
        val elapsed = start?.let { timeProvider.now() - it } ?: 0L
        // Cleared so that a second stop without a new start reports zero.
        start = null
        return Duration.of(elapsed)
    }
}
