package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot

/**
 * What a client bidder adapter is created with: the slot to bid on and the current consent.
 */
open class BidderConfiguration(
    val bidSlot: BidSlot,
    val consentConfiguration: ConsentConfiguration,
)
