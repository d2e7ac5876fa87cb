/*
 * Adapts rewarded ad callbacks from XMediatorAds into calls on a UnityRewardedAdsListener, passing
 * each through the executor it was given instead of calling Unity directly. It mirrors the
 * interstitial wrapper and adds onEarnedReward. LoadResult, ImpressionData and ShowError are
 * converted to DTOs inside the queued block, on the executor's thread. RewardedAdsProxy creates
 * one instance for each addListener call.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import java.util.concurrent.Executor

internal class RewardedAdsBackgroundListener(
    private val rewardedListener: UnityRewardedAdsListener,
    private val backgroundThreadExecutor: Executor
) : RewardedAds.Listener {

    override fun onClicked(placementId: String) {
        runOnBackgroundThread { rewardedListener.onClicked(placementId) }
    }

    override fun onShowed(placementId: String) {
        runOnBackgroundThread { rewardedListener.onShowed(placementId) }
    }

    override fun onImpression(placementId: String, impressionData: ImpressionData) {
        // ImpressionDataDto.from reads impressionData when the block runs, not when the SDK
        // delivers the callback.
        runOnBackgroundThread { rewardedListener.onImpression(placementId, ImpressionDataDto.from(impressionData)) }
    }

    /**
     * Runs through the executor like the other callbacks, so it reaches Unity after earlier
     * callbacks still queued, such as onShowed or onImpression.
     */
    override fun onEarnedReward(placementId: String) {
        runOnBackgroundThread { rewardedListener.onEarnedReward(placementId) }
    }

    override fun onLoaded(placementId: String, loadResult: LoadResult) {
        runOnBackgroundThread { rewardedListener.onLoaded(placementId, LoadResultDto.from(loadResult)) }
    }

    override fun onFailedToShow(placementId: String, showError: ShowError) {
        runOnBackgroundThread { rewardedListener.onFailedToShow(placementId, showError.toDto()) }
    }

    override fun onDismissed(placementId: String) {
        runOnBackgroundThread { rewardedListener.onDismissed(placementId) }
    }

    /**
     * All seven callbacks pass through this single dispatch point, so the thread Unity sees is
     * decided solely by backgroundThreadExecutor.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute { block() }
    }
}
