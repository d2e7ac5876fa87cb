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
            return statsReport?.reports?.map { (tfId, dto) ->
                val report = dto.session
                val purchases = dto.purchases.purchases
                AdTypeStatsDto(tfId,
                    showCount = report.sessionCount,
                    uniqueAdCount = (report.activeTime / 1000).toInt(),
                    usageTime = (report.totalTime / 1000).toInt(),
                    adTypeStats = report.adTypeStats.mapKeys { it.key.value }.mapValues {
                        ImpressionMetricsDto(it.value.impressions,
                            it.value.sumEcpm,
                            it.value.closes,
                            it.value.sumDuration)
                    },
                    purchasesStats = purchases.map {
                        // A zero or negative count is sent as null, so the field is left out
                        // rather than serialized as 0.
                        PurchaseDto(it.sku, it.purchaseCount, it.totalAmount, it.unconvertedCount.takeIf { dropped -> dropped > 0 })
                    })
            }
        }
    }
}
