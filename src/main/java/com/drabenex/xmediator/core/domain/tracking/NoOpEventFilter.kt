/*
 * Accepts every status, so nothing is filtered out.
 */
package com.drabenex.xmediator.core.domain.tracking

internal class NoOpEventFilter : EventFilter {
    override fun accept(status: RequestMatchStatus): Boolean = true
}
