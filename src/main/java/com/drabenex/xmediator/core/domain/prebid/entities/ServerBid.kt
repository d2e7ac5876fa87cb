/*
 * A server bid, carried only as a map of parameters.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

internal data class ServerBid(
    val params: Map<String, Any>
)
