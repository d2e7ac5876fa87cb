/*
 * Holds the CIRCUIT-BREAKER logging category as a Category object, not a String.
 */
package com.drabenex.xmediator.core.infrastructure.api;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class CircuitBreakerLogCategory {
    public static final Category TAG = new Category("CIRCUIT-BREAKER");
}
