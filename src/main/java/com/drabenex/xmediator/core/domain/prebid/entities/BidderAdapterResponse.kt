package com.drabenex.xmediator.core.domain.prebid.entities

import com.drabenex.xmediator.core.domain.initialization.entities.BidType

/**
 * A null ecpm means the adapter returned no price; type and trackName are optional.
 */
internal class BidderAdapterResponse(
    val ecpm: Float?,
    val localParams: Map<String, Any>,
    val serverParams: Map<String, Any> = mapOf(),
    val type: BidType? = null,
    val trackName: String? = null
)
