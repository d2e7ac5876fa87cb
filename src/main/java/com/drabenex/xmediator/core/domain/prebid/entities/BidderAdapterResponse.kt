package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * A null bid means the adapter returned no price. localExtraParams stay on the device and reach
 * the instance that wins with this bid; bidInfo is sent to the server with the bid.
 */
class BidderAdapterResponse(
    val bid: Float?,
    val localExtraParams: Map<String, Any>,
    val bidInfo: Map<String, Any> = mapOf(),
    val bidType: BidType? = null,
    val partnerId: String? = null
)
