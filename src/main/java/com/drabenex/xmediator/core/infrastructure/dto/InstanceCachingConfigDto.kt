/*
 * Maps the init reply's instance caching section, which uses short JSON keys per ad type, to the
 * domain config. Every field defaults to null, so a missing section maps to a null entry.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.cache.InstanceCachingConfig
import com.google.gson.annotations.SerializedName

/**
 * The init reply's "sbic" section: how many server-bid instances each ad target may keep between
 * waterfalls. A target left out keeps none.
 */
internal class InstanceCachingConfigDto(
    @SerializedName("itt") private val interstitial: InstanceCachingServiceConfigDto? = null,
    @SerializedName("rew") private val rewarded: InstanceCachingServiceConfigDto? = null,
    @SerializedName("apo") private val appOpen: InstanceCachingServiceConfigDto? = null,
    @SerializedName("ban") private val banner: InstanceCachingServiceConfigDto? = null,
    @SerializedName("ban_t") private val bannerTablet: InstanceCachingServiceConfigDto? = null,
    @SerializedName("ban_m") private val bannerMrec: InstanceCachingServiceConfigDto? = null,
    @SerializedName("cre") private val cacheReportConfig: CacheReportConfigDTO? = null,
) {
    /**
     * The map lists all six targets. The banner keys go to phone (ban), tablet (ban_t) and mrec
     * (ban_m). An absent section leaves its target mapped to null rather than left out of the map.
     */
    fun toDomain() = InstanceCachingConfig(
        cacheReportConfig = cacheReportConfig?.toDomain(),
        configurations = mapOf(
            AdTarget.interstitial to interstitial?.toDomain(),
            AdTarget.rewarded to rewarded?.toDomain(),
            AdTarget.appOpen to appOpen?.toDomain(),
            AdTarget.phone to banner?.toDomain(),
            AdTarget.tablet to bannerTablet?.toDomain(),
            AdTarget.mrec to bannerMrec?.toDomain(),
        ),
    )
}
