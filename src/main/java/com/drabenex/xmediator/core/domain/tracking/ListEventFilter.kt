/*
 * Lets through only statuses that are in the given list, so an empty list rejects all of them.
 */
package com.drabenex.xmediator.core.domain.tracking

internal class ListEventFilter(private val events: List<RequestMatchStatus>) : EventFilter {
    override fun accept(status: RequestMatchStatus): Boolean = status in events
}
