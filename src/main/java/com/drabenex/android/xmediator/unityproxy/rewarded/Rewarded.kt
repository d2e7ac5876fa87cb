/*
 * Wraps a core rewarded ad so that calls from the Unity side run on the main executor and ad
 * callbacks reach the Unity listener on the background executor. create queues a block that builds
 * the core ad and attaches a listener, and load, show and destroy queue blocks that read the same
 * lateinit field. So create must be called first, and any queued block that runs before create's
 * block has set the field throws. The inner listener turns each core callback's entities into DTOs
 * and forwards them on the background executor.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import android.app.Activity
import com.drabenex.android.xmediator.unityproxy.dto.CustomPropertiesDto
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto
import com.drabenex.android.xmediator.unityproxy.dto.toDto
import com.drabenex.android.xmediator.unityproxy.dto.toErrorDto
import com.drabenex.android.xmediator.unityproxy.dto.toPrebidResultDto
import com.drabenex.android.xmediator.unityproxy.executors.BackgroundThreadExecutor
import com.drabenex.android.xmediator.unityproxy.executors.MainThreadExecutor
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.PrebiddingResults
import com.drabenex.xmediator.core.api.entities.ShowError
import java.util.concurrent.Executor

/**
 * Both executors are constructor parameters, so other executors can be passed in place of the main
 * and background defaults.
 */
@Suppress("UNUSED")
class Rewarded(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {

    /**
     * Set only inside create's main-thread block and read by every other method.
     */
    private lateinit var rewarded: com.drabenex.xmediator.core.api.Rewarded

    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        rewardedListener: UnityRewardedListener
    ) {
        // Building the ad and attaching the listener in one block means the listener is in place
        // before any later queued load can produce callbacks.
        runOnUiThread {
            rewarded = com.drabenex.xmediator.core.api.Rewarded.create(activity, placementId, test, verbose)
            rewarded.listener = BackgroundRewardedListener(rewardedListener)
        }
    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // A null DTO picks the core load without arguments, and any other value is first
            // converted with toCustomProperties.
            when (customProperties) {
                null -> rewarded.load()
                else -> rewarded.load(customProperties.toCustomProperties())
            }
        }
    }

    /**
     * Runs on the calling thread instead of the main executor, and reports not ready if create's
     * queued block has not run yet.
     */
    fun isReady() = ::rewarded.isInitialized && rewarded.isReady()

    fun show(activity: Activity) {
        runOnUiThread {
            rewarded.show(activity)
        }
    }

    fun show(activity: Activity, adSpace: String) {
        runOnUiThread {
            rewarded.show(activity, adSpace)
        }
    }

    fun destroy() {
        runOnUiThread {
            rewarded.destroy()
        }
    }

    /**
     * Every call into the core ad goes through here.
     */
    private fun runOnUiThread(block: () -> Unit) {
        mainThreadExecutor.execute(block)
    }

    /**
     * Only the inner listener uses this, so Unity callbacks run off the main thread.
     */
    private fun runOnBackgroundThread(block: () -> Unit) {
        backgroundThreadExecutor.execute(block)
    }

    /**
     * Declared inner so its callbacks can reach the outer runOnBackgroundThread.
     */
    private inner class BackgroundRewardedListener(private val rewardedListener: UnityRewardedListener) :
        com.drabenex.xmediator.core.api.Rewarded.Listener {

        /**
         * The prebid results are mapped to an array inside the background block, not on the thread
         * that calls this method.
         */
        override fun onPrebiddingFinished(result: PrebiddingResults) = runOnBackgroundThread {
            rewardedListener.onPrebiddingFinished(result.results.map { it.toPrebidResultDto() }.toTypedArray())
        }

        override fun onLoaded(loadResult: LoadResult) = runOnBackgroundThread {
            rewardedListener.onLoaded(LoadResultDto.from(loadResult), loadResult.extras)
        }

        /**
         * A missing load result is passed on as a null DTO, not dropped.
         */
        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) = runOnBackgroundThread {
            rewardedListener.onFailedToLoad(loadError.toErrorDto(), loadResult?.let { LoadResultDto.from(it) })
        }

        override fun onFailedToShow(showError: ShowError) = runOnBackgroundThread {
            rewardedListener.onFailedToShow(showError.toDto())
        }

        override fun onShowed() = runOnBackgroundThread {
            rewardedListener.onShowed()
        }

        override fun onImpression(impressionData: ImpressionData) = runOnBackgroundThread {
            rewardedListener.onImpression(ImpressionDataDto.from(impressionData))
        }

        override fun onClicked() = runOnBackgroundThread {
            rewardedListener.onClicked()
        }

        override fun onDismissed() = runOnBackgroundThread {
            rewardedListener.onDismissed()
        }

        override fun onEarnedReward() = runOnBackgroundThread {
            rewardedListener.onEarnedReward()
        }
    }
}
