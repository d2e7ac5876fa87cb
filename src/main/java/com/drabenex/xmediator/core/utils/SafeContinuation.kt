package com.drabenex.xmediator.core.utils

/**
 * A continuation that callbacks may resume more than once; only the first resume counts.
 */
interface SafeContinuation<T> {

    fun resume(value: T)

    /**
     * The same rule as resume applies: once either call has resumed, later calls are ignored.
     */
    fun resumeWithException(throwable: Throwable)
}
