package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheConfiguration
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ConcurrencyConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.IntHashCombiner
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.Placement
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryPolicy
import com.google.gson.annotations.SerializedName

internal class AdTypeConfigDto(@SerializedName("min") private val minCache: Int,
                      @SerializedName("max") private val maxCache: Int,
                      @SerializedName("eager_placements") private val eagerPlacements: List<PlacementDto>?,
                      @SerializedName("lazy_placements") private val lazyPlacements: List<PlacementDto>?,
                      @SerializedName("parallelism") private val parallelism: Int,
                      @SerializedName("retry") private val retry: RetryDto?) {

    /**
     * Missing placement lists become empty lists, and a missing "retry" section becomes
     * RetryPolicy(3000L, 4, 2); min and max go straight into CacheConfiguration.
     */
    fun toDomain(adCacheType: AdTarget) = AdTypeConfig(
        eagerPlacements = eagerPlacements?.map {
            // focused falls back to showLoading, which falls back to false. So {showLoading: true}
            // gives both true, {} gives both false, and {focused: false, showLoading: true} keeps
            // focused false.
            Placement(
                id = it.id,
                showLoading = it.showLoading ?: false,
                focused = it.focused ?: (it.showLoading ?: false)
            )
        } ?: emptyList(),
        lazyPlacements = lazyPlacements?.map {
            // Same defaulting as for eager placements, so both lists treat a missing focused flag
            // alike.
            Placement(
                id = it.id,
                showLoading = it.showLoading ?: false,
                focused = it.focused ?: (it.showLoading ?: false)
            )
        } ?: emptyList(),
        cacheConfiguration = CacheConfiguration(minCacheSize = minCache, maxCacheSize = maxCache),
        retry = retry?.toDomain() ?: RetryPolicy(3000L, 4, 2),
        concurrency = ConcurrencyConfig(parallelism),
        adCacheType = adCacheType
    )

    /**
     * Combines the fields in the order equals compares them, with 31 as multiplier; a null
     * placement list or retry adds 0, and the last field is added without a final multiply.
     */
    override fun hashCode(): Int {
        var result = minCache.hashCode() * 31
        result = IntHashCombiner.combine(newValue = maxCache, currentHash = result, multiplier = 31)
        result = (result + (eagerPlacements?.hashCode() ?: 0)) * 31
        result = (result + (lazyPlacements?.hashCode() ?: 0)) * 31
        result = IntHashCombiner.combine(newValue = parallelism, currentHash = result, multiplier = 31)
        return result + (retry?.hashCode() ?: 0)
    }

    /**
     * Placement lists compare element by element, so order matters and two null lists count as
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdTypeConfigDto) return false

        if (minCache != other.minCache) return false
        if (maxCache != other.maxCache) return false
        if (eagerPlacements != other.eagerPlacements) return false
        if (lazyPlacements != other.lazyPlacements) return false
        if (parallelism != other.parallelism) return false
        if (retry != other.retry) return false

        return true
    }

    override fun toString(): String {
        return "AdTypeConfigDTO(minCache=$minCache, maxCache=$maxCache, eagerPlacements=$eagerPlacements, lazyPlacements=$lazyPlacements, parallelism=$parallelism, retryDTO=$retry)"
    }


}
