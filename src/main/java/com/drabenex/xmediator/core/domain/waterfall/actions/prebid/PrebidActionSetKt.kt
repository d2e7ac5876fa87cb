/*
 * Splits the init state's partners by bidding mode into two async children of one scope. It waits
 * for both and pairs server with client results. An exception in either child cancels the other.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.prebid.entities.BidResults
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * Runs the server and the client bids of the init reply's bidding partners side by side.
 */
internal suspend fun PrebidActionSet.execute(): BidResults = coroutineScope {
    // Missing networks give two empty lists, and partners in any other mode join neither list.
    val partners = InitializationState.networks.orEmpty()
    val serverBids = async { awaitAllPrebids(partners.filter { it.mode == BiddingMode.SERVER_BIDDING }, fetchAction) }
    val clientBids = async { requestAction.execute(partners.filter { it.mode == BiddingMode.CLIENT_BIDDING }) }
    BidResults(serverBids.await(), clientBids.await())
}
