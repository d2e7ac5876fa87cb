package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Represents a mediated ad network capable of providing client to server bidding capabilities.
 */
interface ServerBidderNetwork : InitializableNetwork {

    /**
     * Creates a new Server bidder adapter capable of handling banner tasks.
     * @return The Server bidder adapter.
     */
    fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // By default a network supports no banner server bidding; implementations override only
        // the formats they support.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Creates a new Server bidder adapter capable of handling interstitial tasks.
     * @return The Server bidder adapter.
     */
    fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // Interstitial server bidding is unsupported unless overridden, so callers get
        // UnsupportedType as an error value.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Creates a new Server bidder adapter capable of handling video tasks.
     * @return The Server bidder adapter.
     */
    fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> {
        // Video server bidding defaults to UnsupportedType as well.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }
}
