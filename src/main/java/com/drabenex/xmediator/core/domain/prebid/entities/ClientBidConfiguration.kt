/*
 * Client bidder id, name and BidSlot; compared by reference, not a data class.
 */
package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

internal class ClientBidConfiguration(
    val bidderId: String,
    val bidderName: String,
    val bidSlot: BidSlot
)
