/*
 * Runs a callback after a countdown that can be paused and resumed, in ticks on a coroutine
 * launched in the given context. schedule stores the time and callback, and starts counting only
 * while not paused. pause cancels the job but keeps the remaining time, and resume starts it again
 * from there. stop clears the callback, so a later resume does nothing.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PausableCountdown(
    private val context: CoroutineContext,
    private val taskName: String,
    private val uuid: String
) {

    companion object {
        private fun triggeredLogMessage(s: PausableCountdown) = "Triggering ${s.taskName}..."
        private fun pausedLogMessage(s: PausableCountdown) = "${s.taskName} is now paused"
        private fun resumedLogMessage(s: PausableCountdown) = "${s.taskName} is now resumed"
        private fun scheduledLogMessage(s: PausableCountdown, time: Long) = "Scheduling ${s.taskName} in $time ms"
        private fun stoppedLogMessage(s: PausableCountdown) = "${s.taskName} has been stopped"
        private fun formatLog(s: PausableCountdown, message: () -> String) = "(${s.uuid}) ${message()}"
    }

    private var onFinished: (() -> Unit)? = null
    private var job: Job? = null
    /**
     * Time is counted in 200 ms ticks: schedule(450) runs through 250, 50 and -150, so it fires
     * after three ticks, or about 600 ms.
     */
    private val delayMillis = 200L
    private var running = true
    private val remainingMillis = AtomicLong(0)

    fun schedule(
        milliseconds: Long,
        callback: () -> Unit,
    ) {
        // Cancels any earlier countdown, so only the latest schedule fires.
        job?.cancel()
        remainingMillis.set(milliseconds)
        this.onFinished = callback

        // When paused, only the time and callback are stored, and resume starts the countdown.
        if (running) {
            log { scheduledLogMessage(this, milliseconds) }
            job = CoroutineScope(context).launch {
                while (remainingMillis.get() > 0) {
                    delay(delayMillis)
                    remainingMillis.addAndGet(-delayMillis)
                }
                log { triggeredLogMessage(this@PausableCountdown) }
                callback()
                stop()
            }
        }
    }

    private fun log(message: () -> String) = XMediatorLogger.debug(Category.banner) { formatLog(this, message) }

    fun pause() {
        log { pausedLogMessage(this) }
        running = false
        job?.cancel()
    }

    fun resume() {
        log { resumedLogMessage(this) }
        running = true
        // An active job is already counting, so resuming again does not restart it.
        if (job?.isActive == true) return
        onFinished?.let {
            schedule(remainingMillis.get(), it)
        }
    }

    fun stop() {
        onFinished = null
        remainingMillis.set(0)
        if (job?.isActive == true) {
            log { stoppedLogMessage(this) }
            job?.cancel()
        }
    }
}
