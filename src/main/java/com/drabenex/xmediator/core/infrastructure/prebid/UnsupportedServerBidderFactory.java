/*
 * Server-side bidder strategy for unsupported ad types that ignores the network and always returns
 * an Either.Error holding the UnsupportedType singleton.
 */
package com.drabenex.xmediator.core.infrastructure.prebid;

import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork;

public final class UnsupportedServerBidderFactory implements ServerPrebidBidder {
    @Override
    public final Object requestServerBid(ServerBidderNetwork network) {
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
