/*
 * Calls a callback once on the main thread after a fixed timeout, unless cancel comes first. Only
 * the first start arms the timer; later calls are ignored, even after it has fired or been
 * cancelled.
 */
package com.drabenex.xmediator.core.domain.core

import android.os.Handler
import android.os.Looper
import com.drabenex.xmediator.core.utils.XMediatorToggles

internal class TimeoutTimer(private val timeout: Duration) {
    private val handler = Handler(Looper.getMainLooper())
    private var cancelled: Boolean = false
    private var scheduled: Boolean = false
    var callback: (() -> Unit)? = null

    fun start(onTimeoutCallback: () -> Unit) {
        if (!scheduled) {
            this.scheduled = true
            this.callback = onTimeoutCallback
            // The posted task does nothing if cancel ran first. Once it has fired, it marks the
            // timer cancelled so the callback can never run twice.
            handler.postDelayed({ fire(this)}, timeout.millis)
        }
    }

    fun cancel() {
        // With this toggle on, cancel also drops the callback reference; otherwise only the flag
        // stops it from running.
        if (XMediatorToggles.clearTimeControlCallbackOnCancel)
            this.callback = null
        this.cancelled = true
    }

    private companion object {
        private fun fire(timer: TimeoutTimer) {
            if (!timer.cancelled) {
                timer.callback?.invoke()
                timer.callback = null
                timer.cancelled = true
            }
        }
    }
}
