/*
 * Runs the client bids of one placement. execute maps each partner to its network and slots, then
 * launches one concurrent bid per slot and waits for all of them. Each bid resolves consent,
 * initializes the network, gets a bidder adapter through a callback bridge and reads its bids, all
 * under the auction timeout. It stores the bid's local extra params in ResponseCache under a
 * random id.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions.prebid

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.consent.ConsentConfiguration
import com.drabenex.xmediator.core.domain.consent.ConsentSnapshotProvider
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.mapOnError
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.AdapterInitParams
import com.drabenex.xmediator.core.domain.initialization.entities.BidSlot
import com.drabenex.xmediator.core.domain.initialization.entities.Partner
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkCache
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError
import com.drabenex.xmediator.core.domain.prebid.ClientPrebidBidder
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBid
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ClientBidResult
import com.drabenex.xmediator.core.domain.waterfall.entities.bid.ClientBidSlotWrapper
import com.drabenex.xmediator.core.infrastructure.dto.SlotDto
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.infrastructure.repositories.ResponseCache
import com.google.gson.Gson
import com.weldedor.android.xmediator.core.domain.context.ActivityProvider
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Asks each client-bidding partner for a bid on every slot it has for the placement. A winning
 * bid's local params stay on the device under a "local_params_id" that goes out with the bid.
 */
internal class PrebidRequestAction(
    private val placementId: String,
    private val mediationNetworkCache: MediationNetworkCache,
    private val clientPrebidBidder: ClientPrebidBidder,
    private val consentSnapshotProvider: ConsentSnapshotProvider,
    private val timeProvider: TimeProvider2,
    private val application: Application,
    private val requestId: String,
    private val activityProvider: ActivityProvider,
) {

    /**
     * Partners without a client bidder, or without slots for this placement, add no requests.
     * Results come back in partner order, then slot order. If any child throws, coroutineScope
     * cancels the others and rethrows.
     */
    suspend fun execute(partners: List<Partner>): List<ClientBidResult> = coroutineScope {
        partners.mapNotNull { findSlots(it) }
            .flatMap { wrapper -> wrapper.bidSlot.map { slot -> async { requestBidWithTimeout(wrapper, slot) } } }
            .awaitAll()
    }

    /**
     * The partner's bid config lists its slots per placement id; null when the partner's class
     * is not a client bidder.
     */
    private suspend fun findSlots(partner: Partner): ClientBidSlotWrapper? {
        val startTime = timeProvider.now()
        // A lookup error and a network that is not a ClientBidderNetwork both make the partner
        // drop out.
        val network = when (val result = mediationNetworkCache.getOrCreateNetwork(partner.classname)) {
            is Either.Success -> result.value.network as? ClientBidderNetwork ?: return null
            is Either.Error -> return null
        }
        // The placement's bid config entry is turned into a Gson tree and read back as a SlotDto
        // array. A missing config or a missing entry gives an empty list.
        val slots = partner.bidConfig?.get(placementId)?.let { gson.fromJson(gson.toJsonTree(it), Array<SlotDto>::class.java) }
            ?.map { it.toBidSlot() }.orEmpty()
        return ClientBidSlotWrapper(slots, partner, network, startTime)
    }

    private suspend fun requestBidWithTimeout(wrapper: ClientBidSlotWrapper, slot: BidSlot): ClientBidResult {
        val configuration = ClientBidConfiguration(wrapper.partner.id, wrapper.partner.name, slot)
        val timeout = InitializationState.timeouts.auctionTimeout
        // On timeout, the pending requestBid is cancelled and the null becomes a Timeout error;
        // requestBid itself never returns null. The limit applies to each slot separately.
        val bid = withTimeoutOrNull(timeout) { requestBid(wrapper, slot) } ?: error(AdapterLoadError.Timeout)
        // Duration counts from the partner's lookup in findSlots, so all slots of one partner
        // share the same start.
        return ClientBidResult(
            configuration,
            bid.mapOnError { error(it.toInstanceError()) },
            Duration(timeProvider.now() - wrapper.initTime),
        )
    }

    private suspend fun requestBid(wrapper: ClientBidSlotWrapper, slot: BidSlot): Either<AdapterLoadError, ClientBid> {
        val partner = wrapper.partner
        // Consent is read again for each slot's bid, at the moment of the request.
        val consent = consentSnapshotProvider.resolveConsent()
        val consentConfiguration = ConsentConfiguration(
            hasUserConsent = consent.consentInformation.hasUserConsent,
            doNotSell = consent.consentInformation.doNotSell,
            economicArea = consent.economicArea,
            isChildDirected = consent.consentInformation.isChildDirected,
        )
        // Each step runs only after the previous one succeeds. The adapter is built from the
        // network found in findSlots, and the initialize result only decides whether the chain
        // goes on.
        return mediationNetworkCache.getOrCreateNetwork(partner.classname)
            .flatMap { network ->
                network.initialize(
                    AdapterInitParams(partner.classname, partner.name, partner.params),
                    application,
                    WeakReference<Activity>(activityProvider.provide()),
                )
            }
            .flatMap { createBidderAdapter(wrapper.bidderNetwork, slot, consentConfiguration) }
            .flatMap { it.getBids() }
            .map { response ->
                val localParamsId = UUID.randomUUID().toString()
                ResponseCache.entries[localParamsId] = response.localExtraParams
                // A fresh UUID per bid keeps concurrent slots apart. Any local_params_id key
                // already in bidInfo is replaced by this one.
                ClientBid(response.bid, response.bidInfo + ("local_params_id" to localParamsId))
            }
    }

    /**
     * Suspends until the bidder resumes the continuation, which the anonymous
     * BidderAdapterCallback delegates to. Whatever requestClientBid returns becomes this block's
     * result: COROUTINE_SUSPENDED waits for the callback, and any other value is taken as the
     * result at once. The continuation is not intercepted, so a resume runs on the resuming thread
     * without being dispatched again.
     */
    private suspend fun createBidderAdapter(
        network: ClientBidderNetwork,
        slot: BidSlot,
        consentConfiguration: ConsentConfiguration,
    ): Either<AdapterLoadError, BidderAdapter> = suspendCoroutineUninterceptedOrReturn { continuation ->
        clientPrebidBidder.requestClientBid(
            network,
            slot,
            consentConfiguration,
            object : BidderAdapterCallback, Continuation<Either<AdapterLoadError, BidderAdapter>> by continuation {},
        )
    }

    private companion object {
        /**
         * One Gson shared by all instances, used only for the slot conversion.
         */
        val gson = Gson()
    }
}
