/*
 * Serves as a fake mediation network for the waterfall tests, with adapters that decide their load
 * result from their own params. Initialization reports success without touching the context. Both
 * ad adapters hand their params to the shared answer() in the companion, which records them in
 * loads and then acts on the "outcome" value. The bidder adapters return fixed values that the
 * tests compare against. loads is shared across all instances and is not cleared here, so each
 * test has to clear it before loading.
 */
package com.drabenex.xmediator.core.domain.waterfall

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BidderAdapterResponse
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Test-only network class (found by its class name like the tree's networks): each instance's
 * "outcome" param says whether its ad fills, fails or never answers; as a client bidder it bids
 * BID_ECPM and keeps BID_OBJECT as the bid's local param, as a server bidder it gives a token.
 */
class RuleNetwork : MediationNetwork, ClientBidderNetwork, ServerBidderNetwork {

    /**
     * Always reports not initialized, while initialize below always succeeds.
     */
    override suspend fun isInitialized(params: Map<String, Any>, applicationContext: Context) = success(false)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> = success(Unit)

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> = success(Ad(params))

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> = success(RewardedAd(params))

    /**
     * The configuration is ignored; every bid is BID_ECPM with "bid_object" mapped to BID_OBJECT,
     * which WaterfallLoadTest later finds by identity in the loaded instance's params.
     */
    override suspend fun createInterstitialBidderAdapter(config: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> =
        success(object : BidderAdapter {
            override suspend fun getBids() = success(BidderAdapterResponse(BID_ECPM, mapOf("bid_object" to BID_OBJECT)))
        })

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        success(object : ServerBidderAdapter {
            // Fixed token that WaterfallLoadTest reads back from the prebid params of the
            // waterfall request.
            override suspend fun getServerParams() = success(ServerBidderAdapterResponse(mapOf("token" to "rule-token")))
        })

    class Ad(private val params: Map<String, Any>) : InterstitialAdapter() {
        // The lambda reads loadListener when answer calls it, not when the adapter is built; a
        // null listener means nothing is reported.
        override fun onLoad() = answer(params) { loadListener }
        override fun onShowed(activity: Activity) = Unit
        override fun onDestroy() = Unit
        // Always ready; showing and destroying do nothing.
        override fun isReady() = true
    }

    class RewardedAd(private val params: Map<String, Any>) : RewardedAdapter() {
        override fun onLoad() = answer(params) { loadListener }
        override fun onShowed(activity: Activity) = Unit
        override fun onDestroy() = Unit
        override fun isReady() = true
    }

    companion object {
        const val BID_ECPM = 7.5f
        /**
         * A plain object with no content; tests compare it only by identity with assertSame.
         */
        val BID_OBJECT = Any()

        /** The params of every ad loaded, in load order. */
        val loads = CopyOnWriteArrayList<Map<String, Any>>()

        private fun answer(params: Map<String, Any>, listener: () -> com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener?) {
            // Recorded before the outcome is acted on, so failing and silent instances also appear
            // in loads.
            loads += params
            // Only "fill" and "no_fill" call the listener; any other outcome, such as "silent",
            // reports nothing, so the load ends only by the caller's timeout. A fill names
            // ad_instance_iid as the sub-network when it is a String, else null.
            when (params["outcome"]) {
                "fill" -> listener()?.onLoaded(AdapterLoadInfo(subNetwork = params["ad_instance_iid"] as? String))
                "no_fill" -> listener()?.onFailedToLoad(AdapterLoadError.RequestFailed(errorName = "no_fill"))
            }
        }
    }
}
