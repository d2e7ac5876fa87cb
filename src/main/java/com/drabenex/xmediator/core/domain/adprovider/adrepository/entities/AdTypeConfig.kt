/*
 * Holds everything configured for one ad target: eager and lazy placement lists plus cache, retry
 * and concurrency settings, compared and hashed by value over all six fields.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * Placement equality looks only at the id, so configs whose placements differ only in showLoading
 * or focused still count as equal.
 */
internal class AdTypeConfig(
    val eagerPlacements: List<Placement>,
    val lazyPlacements: List<Placement>,
    val cacheConfiguration: CacheConfiguration,
    val retry: RetryPolicy,
    val concurrency: ConcurrencyConfig,
    val adCacheType: AdTarget,
) {

    override fun hashCode(): Int {
        var result = eagerPlacements.hashCode()
        result = 31 * result + lazyPlacements.hashCode()
        result = 31 * result + cacheConfiguration.hashCode()
        result = 31 * result + retry.hashCode()
        result = 31 * result + concurrency.hashCode()
        result = 31 * result + adCacheType.hashCode()
        return result
    }

    override fun toString(): String {
        return "ad_type=$adCacheType, eagerPlacements=$eagerPlacements, lazyPlacements=$lazyPlacements, $cacheConfiguration, $retry, $concurrency)"
    }

    /**
     * adCacheType is compared with AdTarget's equals, which is not overridden there, so two
     * configs whose other fields are equal match only if they hold the same target instance.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdTypeConfig) return false

        if (eagerPlacements != other.eagerPlacements) return false
        if (lazyPlacements != other.lazyPlacements) return false
        if (cacheConfiguration != other.cacheConfiguration) return false
        if (retry != other.retry) return false
        if (concurrency != other.concurrency) return false
        if (adCacheType != other.adCacheType) return false

        return true
    }
}
