/*
 * Wraps one SDK interstitial for Unity. Every command (create, load, show, destroy) is queued on
 * the main-thread executor, and every SDK listener event is converted to DTOs and passed to the
 * Unity listener on the background executor. The SDK instance is a lateinit field assigned by the
 * task that create queues. Later commands therefore rely on create being called first and on the
 * executor running its task before theirs; otherwise they throw
 * UninitializedPropertyAccessException. isReady is the one member that reads state directly on the
 * calling thread.
 */
package com.drabenex.android.xmediator.unityproxy.interstitial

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
 * The executors default to the shared singleton executors, and other executors can be passed
 * through the constructor.
 */
class Interstitial(
    private val mainThreadExecutor: Executor = MainThreadExecutor,
    private val backgroundThreadExecutor: Executor = BackgroundThreadExecutor
) {
    /**
     * Fully qualified because this wrapper has the same simple name as the SDK class. It is
     * assigned only inside the task queued by create.
     */
    private lateinit var interstitial: com.drabenex.xmediator.core.api.Interstitial

    fun create(
        activity: Activity,
        placementId: String,
        test: Boolean,
        verbose: Boolean,
        interstitialListener: UnityInterstitialListener
    ) {
        runOnUiThread {
            interstitial = com.drabenex.xmediator.core.api.Interstitial.create(
                activity, placementId, test, verbose,
            )
            // The listener is attached within the same main-thread task that creates the instance,
            // so the SDK object never exists on that thread without it.
            interstitial.listener = BackgroundInterstitialListener(interstitialListener)
        }
    }

    fun load(customProperties: CustomPropertiesDto?) {
        runOnUiThread {
            // A null argument selects the SDK's no-argument load overload instead of converting
            // anything.
            if (customProperties != null) {
                interstitial.load(customProperties.toCustomProperties())
            } else {
                interstitial.load()
            }
        }
    }

    /**
     * Unlike the other methods this is not queued; it reads the SDK state on the calling thread
     * right away, and reports not ready if the task queued by create has not run yet.
     */
    fun isReady() = ::interstitial.isInitialized && interstitial.isReady()

    fun show(activity: Activity) {
        runOnUiThread {
            interstitial.show(activity)
        }
    }

    /**
     * Same as show(activity), but it uses the SDK's overload that also takes adSpace.
     */
    fun show(
        activity: Activity,
        adSpace: String
    ) {
        runOnUiThread {
            interstitial.show(activity, adSpace)
        }
    }

    fun destroy() {
        runOnUiThread {
            interstitial.destroy()
        }
    }

    /**
     * Declared inner so it can reach the enclosing runOnBackgroundThread. Each callback returns to
     * the SDK as soon as its task is queued, and DTO conversion then happens on the background
     * thread.
     */
    private inner class BackgroundInterstitialListener(
        private val interstitialListener: UnityInterstitialListener
    ) : com.drabenex.xmediator.core.api.Interstitial.Listener {

        override fun onPrebiddingFinished(result: PrebiddingResults) {
            runOnBackgroundThread {
                // Each prebid result is mapped one by one and handed over as an array, so an empty
                // result list arrives as an empty array.
                interstitialListener.onPrebiddingFinished(
                    result.results.map { it.toPrebidResultDto() }.toTypedArray()
                )
            }
        }

        override fun onLoaded(loadResult: LoadResult) {
            runOnBackgroundThread {
                // The extras are forwarded as they are, next to the converted DTO.
                interstitialListener.onLoaded(
                    LoadResultDto.from(loadResult),
                    loadResult.extras
                )
            }
        }

        override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
            runOnBackgroundThread {
                // The SDK may report a failure without a LoadResult, and that null is passed on as
                // null instead of being converted.
                interstitialListener.onFailedToLoad(
                    loadError.toErrorDto(),
                    loadResult?.let { LoadResultDto.from(it) }
                )
            }
        }

        override fun onFailedToShow(showError: ShowError) {
            runOnBackgroundThread {
                interstitialListener.onFailedToShow(showError.toDto())
            }
        }

        override fun onShowed() {
            runOnBackgroundThread {
                interstitialListener.onShowed()
            }
        }

        override fun onImpression(impressionData: ImpressionData) {
            runOnBackgroundThread {
                interstitialListener.onImpression(ImpressionDataDto.from(impressionData))
            }
        }

        override fun onClicked() {
            runOnBackgroundThread {
                interstitialListener.onClicked()
            }
        }

        override fun onDismissed() {
            runOnBackgroundThread {
                interstitialListener.onDismissed()
            }
        }
    }

    /**
     * Tasks queued here run in whatever order mainThreadExecutor gives them, which is the order
     * that create's assignment of the lateinit field depends on.
     */
    private fun runOnUiThread(runnable: () -> Unit) {
        mainThreadExecutor.execute {
            runnable()
        }
    }

    private fun runOnBackgroundThread(runnable: () -> Unit) {
        backgroundThreadExecutor.execute {
            runnable()
        }
    }
}
