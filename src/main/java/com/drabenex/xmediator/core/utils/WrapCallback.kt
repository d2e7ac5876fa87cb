/*
 * Suspends the caller until callback code resumes the provided SafeContinuation, bridging
 * callback-style APIs into coroutines. The callback runs in a new coroutine launched in the given
 * context. The caller's continuation is wrapped, so repeated or late resumes are ignored.
 */
package com.drabenex.xmediator.core.utils

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException

internal suspend inline fun <T> wrapCallback(
    context: CoroutineContext,
    crossinline callback: (SafeContinuation<T>) -> Unit
): T {
    return suspendCancellableCoroutine { continuation ->
        CoroutineScope(context).launch {
            try {
                callback.invoke(CallbackContinuation<T>(continuation))
            } catch (e: Throwable) {
                // If the callback throws, the exception goes to the caller, unless the
                // continuation was already resumed or cancelled.
                if (continuation.isActive) {
                    try {
                        continuation.resumeWithException(e)
                    } catch (e: Throwable) {
                        XMediatorLogger.warning { e.errorMessage() }
                        XMediatorLogger.debug { e.stackTraceMessage() }
                    }
                }
            }
        }
    }
}
