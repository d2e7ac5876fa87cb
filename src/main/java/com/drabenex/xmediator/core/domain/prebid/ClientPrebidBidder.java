/*
 * Requests a client-side bid from one bidder network for a bid slot under a consent configuration,
 * reporting through a BidderAdapterCallback; the untyped Object return leaves its shape to
 * implementations.
 */
package com.drabenex.xmediator.core.domain.prebid;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.BidderAdapterCallback;

public interface ClientPrebidBidder {
	Object requestClientBid(
		ClientBidderNetwork clientBidderNetwork,
		BidSlot bidSlot,
		ConsentConfiguration consentConfiguration,
		BidderAdapterCallback callback
	);
}
