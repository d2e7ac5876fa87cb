package com.drabenex.xmediator.core.domain.waterfall.actions

/**
 * The stored state of the waterfall circuit breaker: failures counted in a row and when the
 * circuit last opened.
 */
internal interface WaterfallActions {

    suspend fun getErrorCount(): Int

    suspend fun setErrorCount(count: Int)

    /**
     * Null means the circuit has not opened, or was closed by a later success.
     */
    suspend fun getOpenedAt(): Long?

    suspend fun setOpenedAt(timestamp: Long?)

    /**
     * Forgets the stored state, so the circuit starts closed.
     */
    suspend fun clean()
}
