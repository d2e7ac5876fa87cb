/*
 * Turns a callback-based Loadable load into a suspending call. It installs a LoadListener bound to
 * the continuation, starts the load, and resumes with an error if load throws. Cancelling the
 * awaiting coroutine cancels the adapter.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal class AdapterLoadAndAwaitAction(
    private val waterfall: Waterfall,
    private val loadable: Loadable
) {

    suspend fun execute(): Either<AdapterLoadError, Pair<Loadable, AdapterLoadInfo>> =
        suspendCancellableCoroutine { continuation ->
            loadable.loadListener = LoadListener(loadable, continuation)

            // A synchronous throw from load() resumes the caller with AdapterLoadError.Unexpected,
            // then logs the message as a warning and the stack trace at debug level.
            try {
                loadable.load()
            } catch (ex: Throwable) {
                continuation.resume(AdapterLoadError.Unexpected.error())
                XMediatorLogger.warning { ex.message.orEmpty() }
                XMediatorLogger.debug { ex.stackTraceToString() }
            }

            // On coroutine cancellation the adapter is cancelled with the waterfall's application
            // and weak activity reference.
            continuation.invokeOnCancellation {
                loadable.cancel(waterfall.application, waterfall.activityWeakReference)
            }
        }
}
