/*
 * Runs suspend actions one at a time behind a one-permit semaphore and logs acquire, failure and
 * release through SemaphoreLogger under the tag "<name>(semaphore)".
 */
package com.drabenex.xmediator.core.domain

import kotlinx.coroutines.sync.Semaphore

internal class SemaphoreGuardImpl : SemaphoreGuard {

    private val semaphore = Semaphore(permits = 1)

    override suspend fun withPermit(name: String, action: suspend () -> Unit) {
        // A permit count of 0 here means this call will suspend until the current holder releases.
        SemaphoreLogger.logDebug("$name(semaphore)") { "acquire ${action.hashCode()} with ${semaphore.availablePermits} of 1 permits" }
        semaphore.acquire()
        try {
            action()
        } catch (e: Throwable) {
            // Any Throwable from the action, cancellation included, is logged and not rethrown, so
            // the caller never sees the failure.
            SemaphoreLogger.logError(
                tag = "$name(semaphore)",
                message = { "error executing ${action.hashCode()}: ${e.message}" }
            )
        } finally {
            SemaphoreLogger.logDebug("$name(semaphore)") { "release ${action.hashCode()} with ${semaphore.availablePermits} of 1 permits" }
            // Releasing in finally gives the permit back even after a failure; without it every
            // later caller would wait forever.
            semaphore.release()
        }
    }
}
