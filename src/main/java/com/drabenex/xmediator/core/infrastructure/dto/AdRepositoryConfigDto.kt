package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.google.gson.annotations.SerializedName

internal class AdRepositoryConfigDto(
    @SerializedName("ban") private val banner: AdTypeConfigDto? = null,
    @SerializedName("ban_m") private val bannerMrec: AdTypeConfigDto? = null,
    @SerializedName("itt") private val interstitial: AdTypeConfigDto? = null,
    @SerializedName("apo") private val appOpen: AdTypeConfigDto? = null,
    @SerializedName("rew") private val rewarded: AdTypeConfigDto? = null,
    @SerializedName("parallelism") private val parallelism: Int? = null,
    @SerializedName("cre") private val cacheReportConfig: CacheReportConfigDTO? = null,
) {
    fun toDomain() = AdRepositoryConfig(
        adTypeConfigs = buildList {
            // List order follows these add calls, not the field order. A payload holding only
            // "rew" and "ban" yields two entries, phone first and then rewarded. An empty payload
            // yields an empty list.
            banner?.let { add(it.toDomain(AdTarget.phone)) }
            appOpen?.let { add(it.toDomain(AdTarget.appOpen)) }
            bannerMrec?.let { add(it.toDomain(AdTarget.mrec)) }
            interstitial?.let { add(it.toDomain(AdTarget.interstitial)) }
            rewarded?.let { add(it.toDomain(AdTarget.rewarded)) }
        },
        parallelism = parallelism,
        cacheReportConfig = cacheReportConfig?.toDomain(),
    )

    /**
     * Value equality over all seven fields; the nested blocks compare through AdTypeConfigDto's
     * own field-by-field equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRepositoryConfigDto) return false

        if (banner != other.banner) return false
        if (bannerMrec != other.bannerMrec) return false
        if (interstitial != other.interstitial) return false
        if (appOpen != other.appOpen) return false
        if (rewarded != other.rewarded) return false
        if (parallelism != other.parallelism) return false
        if (cacheReportConfig != other.cacheReportConfig) return false

        return true
    }

    /**
     * Folds the same seven fields that equals compares, with multiplier 31 and null counted as 0,
     * so equal instances hash alike.
     */
    override fun hashCode(): Int {
        var result = banner?.hashCode() ?: 0
        result = 31 * result + (bannerMrec?.hashCode() ?: 0)
        result = 31 * result + (interstitial?.hashCode() ?: 0)
        result = 31 * result + (appOpen?.hashCode() ?: 0)
        result = 31 * result + (rewarded?.hashCode() ?: 0)
        result = 31 * result + (parallelism?.hashCode() ?: 0)
        result = 31 * result + (cacheReportConfig?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AdRepositoryConfigDTO(banner=$banner, bannerMrec=$bannerMrec, interstitial=$interstitial, appOpen=$appOpen, rewarded=$rewarded, parallelism=$parallelism, cacheReportConfig=$cacheReportConfig)"
    }

}
