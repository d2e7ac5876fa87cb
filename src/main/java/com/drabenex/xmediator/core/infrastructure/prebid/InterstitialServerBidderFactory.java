/*
 * Server-side bidder strategy for interstitials that asks the network for its interstitial server
 * bidder adapter and returns that result.
 */
package com.drabenex.xmediator.core.infrastructure.prebid;

import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class InterstitialServerBidderFactory implements ServerPrebidBidder {
    @Override
    public final Object requestServerBid(ServerBidderNetwork network) {
        return network.createInterstitialServerBidderAdapter();
    }
}
