/*
 * Wraps a cancellable coroutine continuation so that callback code can resume it without crashing.
 * Each resume is skipped unless the continuation is still active. Any exception thrown while
 * resuming is logged as a warning plus a debug stack trace, not propagated.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class CallbackContinuation<T>(
    private val continuation: CancellableContinuation<T>
) : SafeContinuation<T> {

    override fun resume(value: T) {
        // Once resumed or cancelled the continuation is no longer active, so a repeated or late
        // callback does nothing.
        if (continuation.isActive) {
            try {
                continuation.resume(value)
            } catch (e: Throwable) {
                XMediatorLogger.warning { e.errorMessage() }
                XMediatorLogger.debug { e.stackTraceMessage() }
            }
        }
    }

    override fun resumeWithException(throwable: Throwable) {
        // Same guard as resume, so the throwable reaches the suspended caller only while it still
        // waits.
        if (continuation.isActive) {
            try {
                continuation.resumeWithException(throwable)
            } catch (e: Throwable) {
                XMediatorLogger.warning { e.errorMessage() }
                XMediatorLogger.debug { e.stackTraceMessage() }
            }
        }
    }
}
