/*
 * Works in two steps for each server-bidding partner. findBid resolves the partner's network from
 * the shared cache and wraps it with a start time. loadPrebid then initializes that network, gets
 * a server bidder adapter and reads its params. An Either error at any step ends as an instance
 * error in the result, and the duration covers both steps from the findBid start.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.mapOnError
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterInitParams
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.ServerPrebidBidder
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBid
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ServerBidWrapper
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference

/**
 * Fetches the server-bid params (a bidding token...) of one server-bidding partner.
 */
internal class PrebidLoader(
    private val mediationNetworkCache: MediationNetworkCache,
    private val timeProvider: TimeProvider2,
    private val application: Application,
    private val requestId: String,
    private val serverPrebidBidder: ServerPrebidBidder,
    private val activityProvider: ActivityProvider,
) {

    /**
     * Null when the partner's class is not a server bidder the core can load.
     */
    internal suspend fun findBid(handles: Partner): ServerBidWrapper? {
        // Taken before the network lookup, so the reported duration includes the lookup and
        // everything after it.
        val startTime = timeProvider.now()
        // A lookup error and a network that is not a ServerBidderNetwork both give null, so the
        // caller cannot tell the two apart.
        return when (val network = mediationNetworkCache.getOrCreateNetwork(handles.classname)) {
            is Either.Success -> (network.value.network as? ServerBidderNetwork)
                ?.let { ServerBidWrapper(handles, it, startTime) }
            is Either.Error -> null
        }
    }

    /**
     * The partner's network is initialized first, as for a waterfall instance.
     */
    @Suppress("UNCHECKED_CAST")
    internal suspend fun loadPrebid(bid: ServerBidWrapper): ServerBidResult {
        val partner = bid.partner
        // Each flatMap runs only if the step before it succeeded, and the first error skips the
        // rest and is the one reported. The network is fetched from the cache again here, not
        // taken from findBid. The unchecked cast narrows the bidder's success value to
        // ServerBidderAdapter.
        val params = mediationNetworkCache.getOrCreateNetwork(partner.classname)
            .flatMap { network ->
                network.initialize(
                    AdapterInitParams(partner.classname, partner.name, partner.params),
                    application,
                    WeakReference<Activity>(activityProvider.provide()),
                )
            }
            .flatMap { serverPrebidBidder.requestServerBid(bid.serverBidderNetwork) as Either<AdapterLoadError, ServerBidderAdapter> }
            .flatMap { it.getServerParams() }
        // Duration runs from bid.initTime, set in findBid, to now. For example, a start at 1000
        // and an end at 1350 report 350.
        return ServerBidResult(
            ServerBidConfiguration(partner.id, partner.name),
            params.map { ServerBid(it.params) }.mapOnError { error(it.toInstanceError()) },
            Duration(timeProvider.now() - bid.initTime),
        )
    }
}
