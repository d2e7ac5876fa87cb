package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * Fetches a value lazily from a coroutine; callers must cast the untyped result.
 */
interface SuspendSupplier {
    suspend fun fetch(): Any?
}
