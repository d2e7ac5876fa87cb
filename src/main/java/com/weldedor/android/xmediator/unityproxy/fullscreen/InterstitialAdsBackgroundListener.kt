/*
 * Adapts interstitial ad callbacks from XMediatorAds into calls on a UnityFullScreenListener. Each
 * callback is handed to the executor this wrapper was built with rather than calling Unity on the
 * SDK's calling thread. SDK entities such as ShowError, LoadResult and ImpressionData are turned
 * into DTOs inside the queued block, so the conversion happens on the executor's thread.
 * InterstitialAdsProxy builds one instance per addListener call.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import java.util.concurrent.Executor

internal class InterstitialAdsBackgroundListener(
    private val interstitialListener: UnityFullScreenListener,
    private val backgroundThreadExecutor: Executor
) : InterstitialAds.Listener {

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        // showError is captured here and converted with toDto only when the block runs.
        runOnBackgroundThread { interstitialListener.onFailedToShow(placementId, showError.toDto()) }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread { interstitialListener.onDismissed(placementId) }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread { interstitialListener.onLoaded(placementId, LoadResultDto.from(loadResult)) }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread { interstitialListener.onShowed(placementId) }
    }

    override fun onClicked(placementId: String) {
        runOnBackgroundThread { interstitialListener.onClicked(placementId) }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        runOnBackgroundThread { interstitialListener.onImpression(placementId, ImpressionDataDto.from(impressionData)) }
    }


    /**
     * All six callbacks pass through this single dispatch point, so backgroundThreadExecutor alone
     * decides which thread Unity sees them on.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }
}
