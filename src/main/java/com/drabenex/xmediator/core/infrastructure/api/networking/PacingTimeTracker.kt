/*
 * Tracks, per path, when a pacing window ends, in a concurrent map. It also supplies a Sleeper
 * that blocks the calling thread.
 */
package com.drabenex.xmediator.core.infrastructure.api.networking

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps, per placement, the moment its pacing window ends; the server announces the window's length
 * in milliseconds.
 */
internal class PacingTimeTracker(private val timeProvider: TimeProvider2 = TimeProvider()) : PacingStore {
    private val endTimestamps = ConcurrentHashMap<String, PacingTimestamp>()

    override fun setEndTimestamp(path: String, endTime: Long) {
        // The stored end is now plus the given length: 3_000 given at 10_000 ends at 13_000, and a
        // later call for the same path replaces it.
        endTimestamps[path] = PacingTimestamp(timeProvider.currentTimeMillis() + endTime)
    }

    /**
     * An unknown path reads as 0, so it never paces; the comparison is strict, so at exactly
     * 13_000 pacing is over.
     */
    override fun isPacing(path: String): Boolean =
        (endTimestamps[path]?.endTimestamp ?: 0L) > timeProvider.currentTimeMillis()
}

internal class DefaultSleeper : Sleeper {
    override fun sleep(milliseconds: Long) = Thread.sleep(milliseconds)
}
