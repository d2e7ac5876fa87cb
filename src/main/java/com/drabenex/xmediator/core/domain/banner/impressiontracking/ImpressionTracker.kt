/*
 * Polls a banner's viewability on the main dispatcher and delivers one impression result once a
 * viewability state has lasted long enough. startTracking saves the viewport, config and callback,
 * then launches two coroutines. One follows app foreground and background to pause or resume. The
 * other wakes every config.interval, replaces the ImpressionTimer whenever the viewability result
 * changes, and advances it by its increment. When elapsed reaches the threshold, checkAndTrigger
 * re-checks viewability, sends Success or Obstructed and cancels both jobs.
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

internal class ImpressionTracker(
    private val coroutineScope: CoroutineScope,
    private val coroutineDispatchers: CoroutineDispatchers,
    private val uuid: String,
) {
    private var trackingJob: Job? = null
    private var stateJob: Job? = null
    private var timer: ImpressionTimer? = null
    private var viewable: BannerViewport? = null
    private var config: ViewabilityConfiguration? = null
    private var callback: ((ImpressionResult) -> Unit)? = null
    private val taskName = "Impression tracker"
    private val appVisibilityState = AppVisibilityState()
    /**
     * Atomic because the visibility coroutine writes it while the polling loop reads it.
     */
    private val paused = AtomicBoolean(false)
    /**
     * Starts as Unknown, so the first Viewable or Visible check creates a timer, while an Unknown
     * first check leaves timer null.
     */
    private var lastState: ViewabilityResult = ViewabilityResult.Unknown
    private var timerPending = true
    fun startTracking(viewable: BannerViewport, config: ViewabilityConfiguration, callback: (ImpressionResult) -> Unit) {
        log { startTrackingMessage(config) }
        this.viewable = viewable
        this.config = config
        this.callback = callback
        stateJob =
            coroutineScope.launch(coroutineDispatchers.main) {
                appVisibilityState.visibilityFlow.onEach { visibility ->
                    when (visibility) {
                        AppVisibilityStatus.Foreground -> resume()
                        AppVisibilityStatus.Background -> pause()
                    }
                }.collect()
            }
        trackingJob =
            coroutineScope.launch(coroutineDispatchers.main) {
                while (isActive) {
                    delay(config.interval)
                    // While paused, the loop keeps waking but neither checks nor advances the
                    // timer.
                    if (!paused.get()) {
                        this@ImpressionTracker.viewable?.checkViewability(this@ImpressionTracker.config!!.minVisibleArea)?.let { result ->
                            if (result != lastState) {
                                lastState = result
                                timerPending = false
                                timer =
                                    when (result) {
                                        // E.g. a timer with threshold 1000 and increment 100
                                        // triggers on the tenth tick counted from elapsed 0.
                                        ViewabilityResult.Viewable -> ImpressionTimer(this@ImpressionTracker.config!!.time, this@ImpressionTracker.config!!.interval)
                                        // A Visible but not Viewable banner also gets a timer,
                                        // from viewErrorThreshold, so staying only visible still
                                        // ends in a trigger; evaluateResult reports it as
                                        // Obstructed unless the banner is Viewable by then.
                                        ViewabilityResult.Visible -> ImpressionTimer(this@ImpressionTracker.config!!.viewErrorThreshold, this@ImpressionTracker.config!!.interval)
                                        ViewabilityResult.Unknown -> null
                                    }
                            }
                        }
                        // Runs on every unpaused tick, including the tick that just made a new
                        // timer, and is skipped when timer is null.
                        timer?.elapsed = timer?.elapsed?.plus(timer!!.increment)!!
                        checkAndTrigger()
                    }
                }
            }
    }
    private fun pause() {
        log { pauseMessage() }
        paused.set(true)
        // Backgrounding zeroes elapsed but keeps lastState, so after resume the same timer counts
        // again from 0.
        timer?.elapsed = 0
    }
    private fun resume() {
        log { resumeMessage() }
        paused.set(false)
    }
    private fun checkAndTrigger() {
        timer?.takeIf { it.elapsed >= it.threshold }?.let {
            log { triggerMessage() }
            // evaluateResult checks viewability afresh, so the verdict reflects the moment of
            // triggering rather than lastState.
            callback?.invoke(evaluateResult())
            timer?.elapsed = 0
            // The calling loop stops at its next isActive check, so no further result is sent.
            trackingJob?.cancel()
            trackingJob = null
            stateJob?.cancel()
            stateJob = null
        }
    }
    private fun evaluateResult(): ImpressionResult {
        val viewability = viewable?.checkViewability(config!!.minVisibleArea)
        // Anything other than Viewable, including null when no viewport is set, gives Obstructed.
        return if (viewability == ViewabilityResult.Viewable) {
            ImpressionResult.Success.INSTANCE
        } else {
            XMediatorLogger.debug(Category.Banner) { obstructionMessage() }
            ImpressionResult.ImpressionFailure.Obstructed.INSTANCE
        }
    }
    private fun log(message: () -> String) = XMediatorLogger.debug(Category.Banner) { logMessage(message) }
    private fun logMessage(message: () -> String) = "($uuid) $taskName: ${message()}"
    private fun triggerMessage() = "Triggering impression callback()"
    private fun pauseMessage() = "pause()"
    private fun resumeMessage() = "resume()"
    private fun startTrackingMessage(config: ViewabilityConfiguration) = "startTracking [config=$config]"
    /**
     * Obstruction details appear only when the viewport is a BannerViewabilityView; otherwise the
     * text shows null.
     */
    private fun obstructionMessage() = "($uuid) $taskName: Obstructed by ${(viewable as? BannerViewabilityView)?.obstructingViewInfo}"
}
