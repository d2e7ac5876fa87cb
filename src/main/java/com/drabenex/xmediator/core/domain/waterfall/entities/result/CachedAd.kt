/*
 * Wraps a cached placement instance with its load info and orders cached ads by instance value;
 * CachedAdKey pairs the same two pieces.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.PlacementInstance

internal data class CachedAd(
    val cacheAdInfo: PlacementInstance,
    val cacheLoadInfo: CacheLoadInfo,
) : Comparable<CachedAd> {
    override fun compareTo(other: CachedAd): Int {
        val comparison = other.cacheAdInfo.instanceValue.compareTo(this.cacheAdInfo.instanceValue)
        // Higher values sort first, and a tie yields -1 rather than 0, so ads of equal value are
        // never reported as equal by this ordering.
        return if (comparison == 0) -1 else comparison
    }

    override fun toString(): String {
        return " $cacheAdInfo adType: ${cacheLoadInfo.internalLoadResult.adType}]"
    }
    data class CachedAdKey(
        val internalLoadResult: LoadResult2,
        val cacheAdInfo: PlacementInstance,
    ) {
        override fun toString(): String {
            return "[cacheAdInfo: $cacheAdInfo adType: ${internalLoadResult.adType}]"
        }
    }
}
