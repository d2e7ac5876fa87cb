/*
 * Runs a retry callback once a countdown, lowered by a coroutine in fixed steps, reaches zero. An
 * AppVisibilityState flow, collected in the given scope from construction on, calls pause on
 * Background and resume on Foreground. Pause cancels the countdown job but keeps remainingMillis
 * and the callback, so resume can call schedule again with what is left. Stop clears both, and the
 * job calls it itself after the callback has run.
 */
package com.drabenex.xmediator.core.domain.core

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import com.drabenex.xmediator.core.domain.banner.banner

/**
 * Counts down a retry delay in fixed steps and then runs the scheduled callback.
 * The countdown is paused while the app is not visible and resumed when it becomes visible again.
 */
internal class AutoloadRetryTimer(
    private val coroutineScope: CoroutineScope,
    val uuid: String
) {
    private val taskName = "autoload-retry"
    private var job: Job? = null
    /**
     * Each tick subtracts a full step, so a time that is not a multiple rounds up: scheduling 450
     * ms ticks 450→250→50→-150 and fires after about 600 ms.
     */
    private val delayMillis: Long = 200
    private val remainingMillis = AtomicLong(0)
    /**
     * Starts true; while false, schedule only stores the time and the callback without launching a
     * job.
     */
    private var active: Boolean = true
    private var retryCallback: (() -> Unit)? = null
    private val appVisibilityState = AppVisibilityState()

    init {
        appVisibilityState.visibilityFlow.onEach {
            when (it) {
                AppVisibilityStatus.Background -> pause()
                AppVisibilityStatus.Foreground -> resume()
            }
        }.launchIn(coroutineScope)
    }

    /**
     * Replaces any pending countdown and callback. A value of 0 or less skips the loop, so the
     * callback runs as soon as the coroutine starts.
     */
    fun schedule(millis: Long, callback: () -> Unit) {
        job?.cancel()
        remainingMillis.set(millis)
        retryCallback = callback

        if (active) {
            log { scheduledMessage(millis) }
            job = coroutineScope.launch {
                while (remainingMillis.get() > 0) {
                    delay(delayMillis)
                    // Only a completed delay is subtracted. When a pause cancels a step partway,
                    // that partial step is not subtracted, so after resume up to one step is
                    // counted again.
                    remainingMillis.addAndGet(-delayMillis)
                }
                log { triggeringMessage() }
                callback()
                // Clears the callback after it has run, so a later resume does not schedule it
                // again.
                stop()
            }
        }
    }

    fun pause() {
        log { pausedMessage() }
        active = false
        job?.cancel()
    }

    fun resume() {
        log { resumedMessage() }
        active = true

        // A job that is still running, for example after a resume with no earlier pause, is left
        // untouched.
        if (job?.isActive == true) {
            return
        }

        // Does nothing after stop or before any schedule, because no callback is stored then.
        retryCallback?.let {
            schedule(remainingMillis.get(), it)
        }
    }

    fun stop() {
        retryCallback = null
        remainingMillis.set(0)

        if (job?.isActive == true) {
            log { stoppedMessage() }
            job?.cancel()
        }
    }

    private fun pausedMessage(): String = "$taskName is now paused"
    private fun resumedMessage(): String = "$taskName is now resumed"
    private fun scheduledMessage(timeMillis: Long): String = "Scheduling $taskName in $timeMillis ms"
    private fun triggeringMessage(): String = "Triggering $taskName..."
    private fun stoppedMessage(): String = "$taskName has been stopped"

    /**
     * The message lambda is passed on to the logger, tagged with this timer's uuid under the
     * banner category.
     */
    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { "($uuid) ${message()}" }
    }
}
