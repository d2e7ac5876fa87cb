/*
 * Server-side bidder strategy for video that asks the network for its video server bidder adapter
 * and returns that result.
 */
package com.drabenex.xmediator.core.infrastructure.prebid;

import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class VideoServerBidderFactory implements ServerPrebidBidder {
    @Override
    public final Object requestServerBid(ServerBidderNetwork network) {
        return network.createVideoServerBidderAdapter();
    }
}
