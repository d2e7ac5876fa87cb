package com.drabenex.xmediator.mediation.levelplay

import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerHandler
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener

/**
 * Listens to LevelPlay's impressions for the whole process and hands the banner ones to
 * LevelPlayBannerHandler (full-screen adapters listen for their own).
 */
internal object LevelPlayImpressionDataHandler : LevelPlayImpressionDataListener {

    fun register() {
        // Only impressions that arrive after this call are seen.
        LevelPlay.addImpressionDataListener(this)
    }

    override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
        // Other formats are ignored here, since the full-screen adapters handle their own.
        if (impressionData.adFormat == LevelPlayAdFormat.Banner) {
            LevelPlayBannerHandler.onAdImpression(impressionData)
        }
    }
}
