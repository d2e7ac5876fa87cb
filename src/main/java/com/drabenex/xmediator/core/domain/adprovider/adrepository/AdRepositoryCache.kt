package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The filler's state for one ad target: its configuration and where each configured placement
 * stands. Among idle placements the one with the lowest counter is filled first.
 */
internal class AdRepositoryCache(
    val adTypeConfig: AdTypeConfig,
    val timeProvider: TimeProvider2 = TimeProvider(),
) {
    /**
     * AtomicBoolean, so threads can read and set it without a lock.
     */
    val started = AtomicBoolean(false)
    /**
     * Keyed by placement id. AdStateEntry is immutable, so a change replaces the whole entry with
     * a copy, as computeIfPresent does in the filler.
     */
    val placementStates = ConcurrentHashMap<String, AdStateEntry>()

    data class AdStateEntry(
        val placementId: String,
        val state: AdStateStatus,
        val reason: AdFillReason,
        val showLoading: Boolean,
        val focused: Boolean,
        val counter: Long,
    )

    /**
     * LAZY placements are filled only once an ad is asked for them; RETRY ones wait for their
     * retry timer.
     */
    enum class AdStateStatus { IDLE, LAZY, LOADING, RETRY }

    enum class AdFillReason { HIGH }
}
