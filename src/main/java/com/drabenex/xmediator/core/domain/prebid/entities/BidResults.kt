/*
 * Pairs the server-side and client-side bid result lists in one object.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

internal class BidResults(
    val serverBidResults: List<ServerBidResult>,
    val clientBidResults: List<ClientBidResult>
)
