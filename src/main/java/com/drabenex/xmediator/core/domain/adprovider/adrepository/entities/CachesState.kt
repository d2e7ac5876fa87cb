/*
 * Pairs the ad-level and instance-level cache snapshots, either of which may be absent. Equality
 * treats two nulls as matching, and a null side contributes 0 to the hash.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

internal class CachesState(
    val adCacheState: CacheState?,
    val instanceCacheState: CacheState?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CachesState) return false

        if (adCacheState != other.adCacheState) return false
        if (instanceCacheState != other.instanceCacheState) return false

        return true
    }

    override fun hashCode(): Int {
        // When both sides are null the hash is 0.
        var result = adCacheState?.hashCode() ?: 0
        result = 31 * result + (instanceCacheState?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "CachesState(adCacheState=$adCacheState, instanceCacheState=$instanceCacheState)"
    }
}
