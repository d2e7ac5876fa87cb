package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationStats
import com.google.gson.annotations.SerializedName

/**
 * Wire form of one time frame's segmentation stats, sent under short JSON keys.
 */
internal class AdTypeStatsDto(
    @SerializedName("tf_id") val tfId: Int,
    @SerializedName("sc") val showCount: Int,
    @SerializedName("uat") val uniqueAdCount: Int,
    @SerializedName("utt") val usageTime: Int,
    @SerializedName("by_type") val adTypeStats: Map<String, ImpressionMetricsDto>,
    @SerializedName("iap") val purchasesStats: List<PurchaseDto>,
) {
    object AdTypeStatsMapper {

        // Millisecond values are reported in seconds; purchase values that are not positive are sent as null.
        @Suppress("MagicNumber")
        fun map(statsReport: SegmentationStats?): List<AdTypeStatsDto>? {
            // A null report, or one with no time frames mapped, gives null rather than an empty
            // list; each time frame yields one entry.
            return statsReport?.statsByTimeFrame?.map { (tfId, dto) ->
                val report = dto.adStats
                val purchases = dto.purchaseStats.purchases
                AdTypeStatsDto(tfId,
                    showCount = report.showCount,
                    uniqueAdCount = (report.uniqueAdCount / 1000).toInt(),
                    usageTime = (report.usageTime / 1000).toInt(),
                    adTypeStats = report.statsByAdType.mapKeys { it.key.value }.mapValues {
                        ImpressionMetricsDto(it.value.impressions,
                            it.value.clicks,
                            it.value.requests,
                            it.value.fills)
                    },
                    purchasesStats = purchases.map {
                        // A zero or negative quantity is sent as null, so the field is left out
                        // rather than serialized as 0.
                        PurchaseDto(it.productId, it.price, it.currency, it.quantity.takeIf { dropped -> dropped > 0 })
                    })
            }
        }
    }
}
