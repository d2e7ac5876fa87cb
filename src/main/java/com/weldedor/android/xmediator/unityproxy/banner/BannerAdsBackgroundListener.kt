/*
 * Adapts the core BannerAds.Listener to a UnityBannerAdsListener by posting every event to the
 * supplied backgroundThreadExecutor instead of delivering it on the thread that raised it.
 * LoadResult and ImpressionData are turned into DTOs inside the posted task, so that conversion
 * also happens on the executor's thread. onClicked forwards only the placement id.
 */
package com.weldedor.android.xmediator.unityproxy.banner

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.weldedor.android.xmediator.core.api.BannerAds
import java.util.concurrent.Executor

internal class BannerAdsBackgroundListener(
    private val bannerAdsListener: UnityBannerAdsListener,
    private val backgroundThreadExecutor: Executor
) : BannerAds.Listener {

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread { bannerAdsListener.onLoaded(placementId, LoadResultDto.from(loadResult)) }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread { bannerAdsListener.onClicked(placementId) }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread { bannerAdsListener.onImpression(placementId, ImpressionDataDto.from(impressionData)) }
    }

    private fun runOnBackgroundThread(block: () -> Unit) = backgroundThreadExecutor.execute { block() }
}
