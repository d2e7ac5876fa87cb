/*
 * Holds a bid's info together with its instance value so that configurations can be sorted.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.waterfall.actions.BidInfo

internal data class CacheableConfiguration(
    val resolutionInfo: BidInfo,
    val instanceValue: InstanceValue
) : Comparable<CacheableConfiguration> {
    override fun compareTo(other: CacheableConfiguration): Int {
        // The arguments are reversed so higher instance values sort first, and ties fall back to
        // ascending configuration id.
        return when (val comparison = other.instanceValue.compareTo(this.instanceValue)) {
            0 -> resolutionInfo.configuration.id.compareTo(other.resolutionInfo.configuration.id)
            else -> comparison
        }
    }
}
