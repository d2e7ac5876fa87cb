/*
 * Runs a countdown that a visibility flow pauses and resumes, firing onFinished when it reaches
 * zero. Each distinct value from the flow calls resume for true and pause for false, and resume
 * restarts the countdown from the remaining time. The countdown runs in 200 ms ticks, so times are
 * rounded up to whole ticks. The finished flag is reset by schedule and set once the callback has
 * run. stop also cancels the Job of the given context if it has one, which ends the visibility
 * collection along with any other coroutine under that Job.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class VisibilityCountdown(
    private val context: CoroutineContext,
    private val taskName: String,
    private val uuid: String,
    visibilityFlow: Flow<Boolean>,
) {

    companion object {
        private fun triggeredLogMessage(s: VisibilityCountdown) = "Triggering ${s.taskName}..."
        private fun pausedLogMessage(s: VisibilityCountdown) = "${s.taskName} is now paused"
        private fun resumedLogMessage(s: VisibilityCountdown) = "${s.taskName} is now resumed"
        private fun scheduledLogMessage(s: VisibilityCountdown, time: Long) = "Scheduling ${s.taskName} in $time ms"
        private fun stoppedLogMessage(s: VisibilityCountdown) = "${s.taskName} has been stopped"
        private fun formatLog(s: VisibilityCountdown, message: () -> String) = "(${s.uuid}) ${message()}"
    }

    private val scope = CoroutineScope(context)
    /**
     * Must be set before the visibility flow reports true, because resume restarts nothing while
     * this is null.
     */
    var onFinished: (() -> Unit)? = null
    private var job: Job? = null
    private val delayMillis = 200L
    private var running = true
    private val remainingMillis = AtomicLong(0)
    var finished = false

    init {
        // Repeated equal values are dropped, so only real changes pause or resume.
        visibilityFlow
            .distinctUntilChanged()
            .onEach { visible ->
                if (visible) resume() else pause()
            }
            .launchIn(scope)
    }

    fun schedule(milliseconds: Long) {
        job?.cancel()
        remainingMillis.set(milliseconds)

        finished = false

        // While hidden, this only stores the time, and the next visible value starts the
        // countdown.
        if (running) {
            log { scheduledLogMessage(this, milliseconds) }
            job = scope.launch {
                while (remainingMillis.get() > 0) {
                    delay(delayMillis)
                    remainingMillis.addAndGet(-delayMillis)
                }

                log { triggeredLogMessage(this@VisibilityCountdown) }
                // The countdown still completes and sets finished even when no callback is set.
                onFinished?.invoke()
                finished = true
                stop()
            }
        }
    }

    private fun log(message: () -> String) {
        XMediatorLogger.debug(Category.banner) { formatLog(this, message) }
    }

    fun pause() {
        log { pausedLogMessage(this) }
        running = false
        job?.cancel()
    }

    fun resume() {
        log { resumedLogMessage(this) }
        running = true
        if (job?.isActive == true) return
        onFinished?.let { schedule(remainingMillis.get()) }
    }

    fun stop() {
        onFinished = null
        remainingMillis.set(0)
        if (job?.isActive == true) {
            log { stoppedLogMessage(this) }
            job?.cancel()
        }
        // Once the context's Job is cancelled, later schedule calls on this scope start no
        // coroutine; finishing the countdown also reaches this through stop.
        context.cancel()
    }
}
