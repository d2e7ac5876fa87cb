/*
 * Orders instances by priority, then by ecpm.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

internal data class InstanceValue(val ecpm: Float, val priority: Int) : Comparable<InstanceValue> {
    override fun compareTo(other: InstanceValue): Int {
        // Negated so that a lower priority number compares greater; e.g. priority 1 outranks 2
        // whatever the ecpm.
        val compare = -priority.compareTo(other.priority)
        val compare1 = ecpm.compareTo(other.ecpm)

        return if (compare != 0) compare else compare1
    }
}
