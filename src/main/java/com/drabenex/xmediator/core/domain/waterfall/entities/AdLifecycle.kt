/*
 * Records one ad lifecycle: its id, its count, the clock it uses and an optional overall-time
 * snapshot, with startTime read from that clock at construction. Start time, clock and snapshot
 * play no part in equality or hashing.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities

import com.drabenex.xmediator.core.domain.core.TimeProvider

class AdLifecycle(
    val lifecycleId: String,
    val lifecycleCount: Int,
    val timeProvider: TimeProvider,
    val snapshotOverallTime: Long?,
) {
    /**
     * Fixed when the object is built; later reads do not ask the provider again.
     */
    val startTime: Long = timeProvider.now()

    // Identity is given by lifecycleId and lifecycleCount only.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AdLifecycle

        if (lifecycleId != other.lifecycleId) return false
        if (lifecycleCount != other.lifecycleCount) return false

        return true
    }

    override fun hashCode(): Int {
        var result = lifecycleId.hashCode()
        result = 31 * result + lifecycleCount
        return result
    }

    override fun toString(): String =
        "AdLifecycle(lifecycleId=$lifecycleId, lifecycleCount=$lifecycleCount, timeProvider=$timeProvider, snapshotOverallTime=$snapshotOverallTime)"
}
