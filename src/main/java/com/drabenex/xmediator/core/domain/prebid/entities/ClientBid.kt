/*
 * A client bid: an optional eCPM and a map of parameters.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

internal data class ClientBid(
    val ecpm: Float?,
    val params: Map<String, Any>
)
