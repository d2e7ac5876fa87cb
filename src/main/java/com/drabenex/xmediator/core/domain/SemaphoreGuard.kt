/*
 * Runs a suspending action within a named permit, as a semaphore guard.
 */
package com.drabenex.xmediator.core.domain

internal interface SemaphoreGuard {
    suspend fun withPermit(name: String, action: suspend () -> Unit)
}
