/*
 * Log category that WaterfallFetcher uses for its circuit breaker messages.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.utils.logging.Category

internal object CircuitBreakerLogCategory {
    val TAG = Category("CIRCUIT-BREAKER")
}
