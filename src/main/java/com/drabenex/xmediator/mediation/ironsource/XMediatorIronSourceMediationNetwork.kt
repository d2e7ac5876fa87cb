/*
 * Connects the mediation core to the ironSource SDK. Initialization is delegated to a single
 * IronSourceInitializer. Each ad-format factory parses the raw params into IronSourceLoadParams,
 * then picks a bidding adapter when a payload is present or a plain instance adapter when it is
 * not. Consent values from the params are pushed into the SDK before initialization and again
 * before each adapter is built; do-not-sell is applied only before initialization. The video,
 * interstitial and banner server-bidder factories all build the same kind of token provider, which
 * reads the application context the initializer kept from its last initialize call.
 */
package com.drabenex.xmediator.mediation.ironsource

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ServerBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.ServerBidderAdapterResponse
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceBannerBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceInterstitialBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.bidding.IronSourceRewardedBiddingAdapter
import com.drabenex.xmediator.mediation.ironsource.init.IronSourceInitializer
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.IronSource
import com.unity3d.ironsourceads.IronSourceAds
import com.weldedor.android.xmediator.core.api.ConsentUtils
import java.lang.ref.WeakReference

internal class XMediatorIronSourceMediationNetwork
    : ServerBidderNetwork, MediationNetwork {
    // Shared by initialize, isInitialized and every token provider; the providers read its
    // lastInitParams, so the tokens they return depend on an earlier initialize call.
    private val initializer = IronSourceInitializer()

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ) = initializer.isInitialized(params, applicationContext)

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Consent is applied before initializer.initialize runs, so the SDK already has the GDPR,
        // do-not-sell and child-directed values when it starts.
        setupConsentBeforeInit(Consent.createFrom(params))
        return initializer.initialize(params, applicationContext)

    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Re-applies GDPR consent and the child-directed flags each time an adapter is created;
        // unlike initialize, this path does not send do-not-sell again.
        setupConsentAfterInit(Consent.createFrom(params))
        // Params are narrowed to a String map for parsing, and a value that is not a map becomes
        // an empty map. A parse failure is returned unchanged through the Error branch.
        return when (val result = IronSourceLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Success -> {
                val payload = result.value.payload
                // A non-null payload marks a bidding response. The bidding adapter needs only the
                // instance id and the payload, while the non-bidding adapter receives the full
                // load params.
                if (payload != null)
                    IronSourceInterstitialBiddingAdapter(activityWeakReference, result.value.instanceId, payload)
                        .success<InterstitialAdapter>()
                else
                    IronSourceInterstitialAdapter(activityWeakReference, result.value)
                        .success<InterstitialAdapter>()
            }

            is Either.Error -> result.error.error()
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))
        // Same parse and dispatch as createInterstitialAdapter, producing rewarded adapters
        // instead.
        return when (val result = IronSourceLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Success -> {
                val payload = result.value.payload
                if (payload != null)
                    IronSourceRewardedBiddingAdapter(activityWeakReference, result.value.instanceId, payload)
                        .success<RewardedAdapter>()
                else
                    IronSourceRewardedAdapter(activityWeakReference, result.value)
                        .success<RewardedAdapter>()
            }

            is Either.Error -> result.error.error()
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        setupConsentAfterInit(Consent.createFrom(params))
        // Same dispatch again; both banner adapters also receive the requested bannerSize.
        return when (val result = IronSourceLoadParams.createFrom(params as? Map<String, String> ?: emptyMap())) {
            is Either.Success -> {
                val payload = result.value.payload
                if (payload != null)
                    IronSourceBannerBiddingAdapter(activityWeakReference, result.value.instanceId, payload, bannerSize)
                        .success<BannerAdapter>()

                else
                    IronSourceBannerAdapter(activityWeakReference, result.value, bannerSize)
                        .success<BannerAdapter>()
            }

            is Either.Error -> result.error.error()
        }
    }

    // All three formats share one token source, because the bidding-data call takes only a context
    // and no format. Each call builds a new provider.
    override fun createVideoServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createInterstitialServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    override fun createBannerServerBidderAdapter(): Either<AdapterLoadError, ServerBidderAdapter> =
        createServerBidderAdapter().success()

    /**
     * Creates a ServerBidderAdapter to retrieve bidding tokens to be sent on the prebid
     * */
    private fun createServerBidderAdapter(): ServerBidderAdapter = object : ServerBidderAdapter {
        override suspend fun getServerParams(): Either<AdapterLoadError, ServerBidderAdapterResponse> {
            // Null when the initializer holds no stored init params; in that case the SDK call
            // receives a null context.
            val context = initializer.lastInitParams?.applicationContext
            val data = IronSource.getISDemandOnlyBiddingData(context)
            // Null or blank bidding data is reported as AdapterLoadError.Initialization. A
            // non-blank string is returned as the single server param buyer_uid.
            return if (!data.isNullOrBlank()) {
                ServerBidderAdapterResponse(
                    mapOf(
                        "buyer_uid" to data
                    )
                ).success()
            } else {
                AdapterLoadError.Initialization.error()
            }
        }
    }

    // The pre-init path applies GDPR consent, then do-not-sell, then child-directed. Each setter
    // skips a null value, so a missing param leads to no SDK call for that setting.
    private fun setupConsentBeforeInit(consent: Consent) {
        updateWithConsentResolver()
        setDoNotSell(consent.doNotSell)
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setupConsentAfterInit(consent: Consent) {
        updateWithConsentResolver()
        setIsChildDirected(consent.isChildDirected)
    }

    private fun setHasUserConsent(hasUserConsent: Boolean?) {
        hasUserConsent?.let {
            IronSourceAds.setConsent(it)
        }
    }

    private fun setDoNotSell(doNotSell: Boolean?) {
        doNotSell?.let {
            IronSourceAds.setMetaData("do_not_sell", if (it) "true" else "false")
        }
    }

    // One flag drives two metadata keys: a child-directed user is also marked as opted out of
    // device id use. Both values are written as the strings true or false.
    private fun setIsChildDirected(isChildDirected: Boolean?) {
        isChildDirected?.let {
            IronSourceAds.setMetaData("is_child_directed", if (it) "true" else "false")
            IronSourceAds.setMetaData("is_deviceid_optout", if (it) "true" else "false")
        }
    }

    // GDPR consent comes from ConsentUtils for the configured vendor id, not from the params. When
    // Consent.acVendorId is null, nothing is set and only the bare prefix is logged.
    private fun updateWithConsentResolver() {
        val logMessage = StringBuilder("Setting setHasUserConsent of vendorId:")
        Consent.acVendorId?.let { vendorId ->
            logMessage.append(" $vendorId")
            val gdprConsent = ConsentUtils.hasAcConsent(vendorId)
            logMessage.append(" with value: $gdprConsent")
            setHasUserConsent(gdprConsent)
        }
        XMediatorLogger.debug(Category.ironSource) { logMessage.toString() }
    }

}
