/*
 * Runs a coroutine countdown that fires a suspend callback once the remaining time reaches zero or
 * below. The remaining time drops by a fixed step on each tick. schedule cancels any running job
 * and restarts the count, and cancel clears the shared state. With enabled false, schedule stores
 * the time and callback but launches nothing.
 */
package com.drabenex.xmediator.core.domain.buffer.utils

import java.util.concurrent.atomic.AtomicLong
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class CountdownTimer(private val context: CoroutineContext) {

    var job: Job? = null
    /**
     * Step size, so totals round up to a multiple of it: 500 ms ticks to 300, 100, then -100 and
     * fires after 600 ms.
     */
    private val delayMillis = 200L
    val remainingMillis = AtomicLong(0L)
    var callback: (suspend () -> Unit)? = null

    var enabled: Boolean = true

    fun schedule(totalMillis: Long, callback: suspend () -> Unit) {
        job?.cancel()
        remainingMillis.set(totalMillis)
        this.callback = callback

        if (enabled) {
            job = CoroutineScope(context).launch {
                // Counts down in steps of delayMillis; a new schedule call restarts the countdown.
                while (remainingMillis.get() > 0) {
                    delay(delayMillis)
                    remainingMillis.addAndGet(-delayMillis)
                }
                callback()
                cancel()
            }
        }
    }

    fun cancel() {
        this.callback = null
        remainingMillis.set(0)
        job?.takeIf { it.isActive }
            ?.cancel()
    }
}
