/*
 * Client-side bidder strategy for interstitials that hands adapter creation to the given network.
 */
package com.drabenex.xmediator.core.infrastructure.prebid;

import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration;
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot;
import com.drabenex.xmediator.core.domain.prebid.ClientPrebidBidder;
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork;
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration;
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.BidderAdapterCallback;

public final class InterstitialClientBidderFactory implements ClientPrebidBidder {
    @Override
    public final Object requestClientBid(
        ClientBidderNetwork network,
        BidSlot bidSlot,
        ConsentConfiguration consentConfig,
        BidderAdapterCallback callback
    ) {
        // The slot and consent are bundled into one BidderConfiguration for the network. The
        // callback is passed through untouched, and whatever the network returns is handed back
        // as-is.
        return network.createInterstitialBidderAdapter(new BidderConfiguration(bidSlot, consentConfig), callback);
    }
}
