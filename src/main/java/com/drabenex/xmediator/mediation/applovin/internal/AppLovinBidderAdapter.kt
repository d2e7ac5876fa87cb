/*
 * Exposes an AppLovin ad as a prebid bidder. getBids asks the ad for its bid and passes any error
 * through unchanged. On success it packs the price and the winning network name into a
 * BidderAdapterResponse, tagged with the slot's bid type.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse

class AppLovinBidderAdapter(
    private val ad: AppLovinAdapterAd,
    private val bidSlot: BidSlot
) : BidderAdapter {
    override suspend fun getBids(): Either<AdapterLoadError, BidderAdapterResponse> =
        when (val result = ad.getBid()) {
            is Either.Error -> result.error.error()
            is Either.Success -> {
                val bid = result.value
                // The network name fills both partnerId and the winner_partner_id bid info entry;
                // the ad object itself is placed under cached_ad in localExtraParams.
                BidderAdapterResponse(
                    bid = bid.price,
                    localExtraParams = mapOf("cached_ad" to ad),
                    bidInfo = mapOf("winner_partner_id" to bid.networkName),
                    bidType = bidSlot.bidType,
                    partnerId = bid.networkName
                ).success()
            }
        }
}
