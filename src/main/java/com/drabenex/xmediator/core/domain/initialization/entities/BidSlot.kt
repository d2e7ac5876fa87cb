package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

/**
 * One client bid slot of a partner: the bid id the network bids on, for one ad type.
 */
data class BidSlot(
    val adType: AdType?,
    val bidID: String,
    val bidType: BidType?,
    val partners: List<BidPartner>?,
    val instanceId: String?,
)
