/*
 * Requests a bid from a server-side bidder network and returns an untyped Object.
 */
package com.drabenex.xmediator.core.domain.prebid;

import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public interface ServerPrebidBidder {
	Object requestServerBid(ServerBidderNetwork serverBidderNetwork);
}
