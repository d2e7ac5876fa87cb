/*
 * Builds client-side bids for one fixed banner size. requestClientBid puts the slot, the consent
 * configuration and the converted size into a BannerBidderConfiguration, then asks the given
 * network to create a banner bidder adapter from it.
 */
package com.drabenex.xmediator.core.infrastructure.prebid

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.prebid.ClientPrebidBidder
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.BidderAdapterCallback
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

class BannerBidderFactory(private val size: Banner.Size) : ClientPrebidBidder {
    override fun requestClientBid(
        network: ClientBidderNetwork,
        slot: BidSlot,
        configuration: ConsentConfiguration,
        callback: BidderAdapterCallback
    ): Any? = suspend {
        // The suspend block is started at once on the caller's thread, with callback as its
        // continuation and no interception. The return value is either the adapter, if creation
        // finished without suspending, or the COROUTINE_SUSPENDED marker, in which case the
        // adapter later arrives through callback.
        network.createBannerBidderAdapter(
            BannerBidderConfiguration(
                bidSlot = slot,
                consentConfiguration = configuration,
                bannerSize = BannerSize.from(size)
            )
        )
    }.startCoroutineUninterceptedOrReturn(callback)
}
