package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * Retry of a failed fill: the delay starts at baseDelay and grows by factor on each failure, up
 * to factor^maxExponent * baseDelay (the reply's initial_delay_millis, limit and base).
 */
internal data class RetryPolicy(
    val baseDelay: Long,
    val maxExponent: Int,
    val factor: Int,
)
