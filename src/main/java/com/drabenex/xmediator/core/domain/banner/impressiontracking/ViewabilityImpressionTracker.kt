/*
 * Decides whether a banner earned an impression by polling its viewability on the main dispatcher
 * every config.interval milliseconds. A second coroutine turns app foreground and background
 * events into resume and pause, and pausing clears the accumulated time. Each change of
 * viewability state starts a new ImpressionTimer, with config.time for Viewable and
 * config.viewErrorThreshold for Visible. Once elapsed reaches the threshold, the callback gets
 * either success or an obstruction failure, and both jobs stop. reset reports NotShownInTime if
 * tracking saw a state change and was still running.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.BannerViewabilityView
import com.drabenex.xmediator.core.domain.banner.BannerViewport
import com.drabenex.xmediator.core.domain.banner.ImpressionTimer
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.banner.ViewabilityResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.drabenex.xmediator.core.domain.banner.banner

internal class ViewabilityImpressionTracker(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val coroutineScope: CoroutineScope,
    private val viewable: BannerViewport,
    private val config: ViewabilityConfiguration,
    private val uuid: String,
    private val appVisibilityState: AppVisibilityState,
) : ImpressionCallbacks {

    private var visibilityJob : Job? = null
    private var appVisibilityJob : Job? = null
    private var callback: ((ImpressionResult) -> Unit)? = null
    private var impressionTimer: ImpressionTimer? = null
    /**
     * The app visibility coroutine writes this flag and the polling loop reads it; while it is
     * true the loop keeps ticking but skips its checks.
     */
    private val isPaused = AtomicBoolean(false)
    private var visibilityState: ViewabilityResult = ViewabilityResult.Unknown
    /**
     * Stays true until the first viewability state change, which lets reset tell a banner that was
     * never seen from one that ran out of time.
     */
    private var isFirstCheck = true

    override fun setResultCallback(callback: (ImpressionResult) -> Unit) {
        logDebug { "start tracking [config=$config]" }
        this.callback = callback
        appVisibilityJob = coroutineScope.launch(coroutineDispatchers.main) {
            appVisibilityState.visibilityFlow
                .onEach { state ->
                    when (state) {
                        AppVisibilityStatus.Foreground -> resume()
                        AppVisibilityStatus.Background -> pause()
                    }
                }
                .collect()
        }

        visibilityJob = coroutineScope.launch(coroutineDispatchers.main) {
            while (isActive) {
                delay(config.interval)
                // A paused loop still wakes every interval, so after a resume checking picks up
                // within one interval without restarting the job.
                if (isPaused.get()) continue

                val newState = viewable.checkViewability(config.minVisibleArea)

                // The timer is replaced only when the state changes, so staying in one state keeps
                // accumulating time; with the defaults, ten consecutive Viewable ticks add 10 ×
                // 100 = 1,000 ms.
                if (newState != visibilityState) {
                    visibilityState = newState
                    isFirstCheck = false
                    impressionTimer = when (newState) {
                        ViewabilityResult.Visible -> {
                            ImpressionTimer(
                                threshold = config.viewErrorThreshold,
                                increment = config.interval,
                            )
                        }
                        ViewabilityResult.Viewable -> {
                            ImpressionTimer(
                                threshold = config.time,
                                increment = config.interval,
                            )
                        }
                        // Unknown clears the timer, so nothing accumulates and no callback fires
                        // until the banner becomes Visible or Viewable again.
                        ViewabilityResult.Unknown -> null
                    }
                }

                // The increment is added on the tick that created the timer too, so the first
                // check already counts as one interval.
                impressionTimer?.let {
                    it.elapsed += it.increment
                }

                checkImpressionThreshold()
            }
        }
    }

    private fun checkImpressionThreshold() {
        impressionTimer?.let { timer ->
            if (timer.elapsed >= timer.threshold) {
                logDebug { "Triggering impression callback()" }
                // Viewability is checked again at firing time, so a timer started for the Visible
                // state that reaches viewErrorThreshold reports Obstructed unless the banner is
                // now Viewable.
                callback?.invoke(resolveImpressionEvent())
                impressionTimer?.elapsed = 0
                // Cancelling both jobs ends tracking after one result, and the null visibilityJob
                // stops a later reset from reporting again.
                visibilityJob?.cancel()
                visibilityJob = null
                appVisibilityJob?.cancel()
                appVisibilityJob = null
            }
        }
    }

    private fun resolveImpressionEvent(): ImpressionResult = when {
        viewable.checkViewability(config.minVisibleArea) == ViewabilityResult.Viewable -> {
            ImpressionResult.Success.INSTANCE
        }

        else -> {
            XMediatorLogger.debug(Category.banner) { describeObstruction() }
            ImpressionResult.ImpressionFailure.Obstructed.INSTANCE
        }
    }

    private fun pause() {
        logDebug { "pause()" }
        isPaused.set(true)
        // Clearing elapsed while keeping the timer means time in the background breaks the streak:
        // after a resume the threshold must be reached again from zero.
        impressionTimer?.elapsed = 0
    }

    private fun resume() {
        logDebug { "resume()" }
        isPaused.set(false)
    }

    override fun reset() {
        // NotShownInTime is reported only when tracking saw at least one state change and has not
        // already produced a result.
        if (!isFirstCheck && visibilityJob != null) {
            callback?.invoke(ImpressionResult.ImpressionFailure.NotShownInTime.INSTANCE)
        }
        impressionTimer?.elapsed = 0
        visibilityJob?.cancel()
        visibilityJob = null
        appVisibilityJob?.cancel()
        appVisibilityJob = null
    }

    private fun describeObstruction(): String {
        // Only a BannerViewabilityView exposes obstruction details; for any other viewport the log
        // shows null.
        val obstructingView = (viewable as? BannerViewabilityView)?.obstructingViewInfo
        return "($uuid) BannerViewabilityImpressionTracker: Obstructed by $obstructingView"
    }

    private fun logDebug(function: () -> String) {
        XMediatorLogger.debug(Category.banner) { function.invoke().formatLogMessage() }
    }

    private fun String.formatLogMessage() = "($uuid) BannerViewabilityImpressionTracker: $this"
}
