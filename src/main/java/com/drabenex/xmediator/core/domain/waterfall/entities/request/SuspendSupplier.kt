package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * Fetches a value lazily from a coroutine.
 */
interface SuspendSupplier<T> {
    suspend fun fetch(): T
}
