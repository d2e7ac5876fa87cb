package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse

/**
 * A server bidder: gives the params (a bidding token...) the server bids with.
 */
interface ServerBidderAdapter {

    /**
     * The response's params map is what the server bids with; a failure comes back as
     * AdapterLoadError.
     */
    suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse>
}
