package com.drabenex.xmediator.core.domain.prebid.adapters

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration

/**
 * Represents a mediated ad network capable of providing client to client bidding capabilities.
 */
interface ClientBidderNetwork : InitializableNetwork {

    /**
     * Creates a new bidder adapter capable of handling banner tasks.
     * @param config The configuration for the adapter.
     * @return The result of this operation.
     */
    suspend fun createBannerBidderAdapter(config: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // By default a network supports no banner bidding; implementations override only the
        // formats they handle.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Creates a new bidder adapter capable of handling interstitial tasks.
     * @param config The configuration for the adapter.
     * @return The result of this operation.
     */
    suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Interstitial bidding is likewise unsupported unless overridden, and callers receive
        // UnsupportedType instead of an exception.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    /**
     * Creates a new bidder adapter capable of handling video tasks.
     * @param config The configuration for the adapter.
     * @return The result of this operation.
     */
    suspend fun createVideoBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // Video bidding is likewise unsupported unless overridden; any format left unimplemented
        // yields UnsupportedType.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }
}
