package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Starts a new lifecycle for each load of a placement; the count says how many lifecycles the
 * placement has had in this process.
 */
internal class AdLifecycleFactory(private val timeProvider: TimeProvider = TimeProvider()) {

    private val lifecycleCounters = RequestCounters()

    /**
     * Each call gets a fresh random id. The per-placement count starts at 1 and rises by one per
     * call, so the third load of a placement gets 3.
     */
    fun create(placementId: String): AdLifecycle = AdLifecycle(
        lifecycleId = UUID.randomUUID().toString(),
        lifecycleCount = lifecycleCounters.counters.getOrPut(placementId) { AtomicInteger() }.incrementAndGet(),
        timeProvider = timeProvider,
        snapshotOverallTime = null,
    )
}
