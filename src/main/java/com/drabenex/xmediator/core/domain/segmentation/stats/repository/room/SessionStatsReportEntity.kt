/*
 * Carries totals summed over many sessions and turns them into a `SessionStatsReport`.
 * `toSessionStatsReport` copies the session count and times. It then asks `adTypeStatsFor` once
 * per ad type, which picks that format's impression, eCPM, close and duration fields.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStatsReport
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

internal data class SessionStatsReportEntity(
    val sessionCount: Int,
    val activeTime: Long,
    val totalTime: Long,

    val bannerImpressions: Int,
    val interstitialImpressions: Int,
    val rewardedImpressions: Int,
    val appOpenImpressions: Int,

    val sumBannerEcpm: Double,
    val sumInterstitialEcpm: Double,
    val sumRewardedEcpm: Double,
    val sumAppOpenEcpm: Double,

    val interstitialCloses: Int,
    val rewardedCloses: Int,
    val appOpenCloses: Int,

    val sumInterstitialDuration: Long,
    val sumRewardedDuration: Long,
    val sumAppOpenDuration: Long,
) {
    /**
     * Iterating `AdType.entries` gives the report a key for every ad type, even those with zero
     * impressions.
     */
    fun toSessionStatsReport() = SessionStatsReport(
        sessionCount = sessionCount,
        activeTime = activeTime,
        totalTime = totalTime,
        adTypeStats = AdType.entries.associateWith { adTypeStatsFor(it) },
    )

    /**
     * The `when` is exhaustive over the enum, so adding an `AdType` fails compilation until it
     * gets a branch here.
     */
    private fun adTypeStatsFor(adType: AdType) = when (adType) {
        // Banners have no close or duration totals, so those slots are null rather than 0; with 12
        // banner impressions the entry is `(12, sumBannerEcpm, null, null)`.
        AdType.BANNER -> SessionStatsReport.AdTypeStats(bannerImpressions, sumBannerEcpm, null, null)
        AdType.INTERSTITIAL -> SessionStatsReport.AdTypeStats(
            interstitialImpressions,
            sumInterstitialEcpm,
            interstitialCloses,
            sumInterstitialDuration
        )

        AdType.REWARDED -> SessionStatsReport.AdTypeStats(
            rewardedImpressions,
            sumRewardedEcpm,
            rewardedCloses,
            sumRewardedDuration
        )

        AdType.APP_OPEN -> SessionStatsReport.AdTypeStats(
            appOpenImpressions,
            sumAppOpenEcpm,
            appOpenCloses,
            sumAppOpenDuration
        )
    }
}
