package com.drabenex.xmediator.core.domain.initialization

/**
 * The remote config of the last init reply, kept for the next run; its circuit breaker section
 * decides whether waterfall requests go through the circuit breaker.
 */
internal interface CircuitBreakerState {
    fun getConfiguration(): Any?

    fun isEnabled(): Boolean

    /**
     * Takes the whole remote config map, not just the circuit breaker section.
     */
    suspend fun save(remoteConfig: Map<String, Any>)
}
