/*
 * Server-side bidder strategy for banners that asks the network for its banner server bidder
 * adapter and returns that result unchanged.
 */
package com.drabenex.xmediator.core.infrastructure.prebid;

import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class BannerServerBidderFactory implements ServerPrebidBidder {
    @Override
    public final Object requestServerBid(ServerBidderNetwork network) {
        return network.createBannerServerBidderAdapter();
    }
}
