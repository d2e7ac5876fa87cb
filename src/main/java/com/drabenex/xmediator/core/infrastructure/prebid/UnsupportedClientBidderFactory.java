/*
 * Client-side bidder strategy for ad types without client bidding that never touches the network
 * and returns an error in place of an adapter.
 */
package com.drabenex.xmediator.core.infrastructure.prebid;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.core.Either;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError;
import com.drabenex.xmediator.core.domain.prebid.ClientPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.BidderAdapterCallback;

public final class UnsupportedClientBidderFactory implements ClientPrebidBidder {
    @Override
    public final Object requestClientBid(
        ClientBidderNetwork network,
        BidSlot bidSlot,
        ConsentConfiguration consentConfig,
        BidderAdapterCallback callback
    ) {
        // All four arguments are ignored, so the callback is never invoked. Callers receive an
        // Either.Error holding the shared UnsupportedType singleton and must handle that branch.
        return new Either.Error<>(AdapterLoadError.UnsupportedType.INSTANCE);
    }
}
