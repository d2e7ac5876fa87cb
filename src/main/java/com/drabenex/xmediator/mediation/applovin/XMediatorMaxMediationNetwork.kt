/*
 * Bridges the AppLovin MAX SDK into both the waterfall path and the client-side bidding path.
 * Initialization parses parameters under the "max" provider and applies SDK settings. It then
 * validates, records the activity and three feature flags in companion fields, and starts the SDK,
 * using the activity while it is alive. The waterfall factories wrap an ad object the caller has
 * already put in params under "cached_ad", while the bidder factories build a fresh request from
 * the bid slot. The companion state is static and shared by every instance, so a bidder factory
 * succeeds only once activityRef holds a live activity, which initialize and the waterfall
 * factories set.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.prebid.adapters.BidderAdapter
import com.drabenex.xmediator.core.domain.prebid.adapters.ClientBidderNetwork
import com.drabenex.xmediator.core.domain.prebid.entities.BannerBidderConfiguration
import com.drabenex.xmediator.core.domain.prebid.entities.BidderConfiguration
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams.AppLovinInitParamsParser
import com.drabenex.xmediator.mediation.applovin.internal.AdHolder
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinAdapterParams
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBidderAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAd
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter
import com.drabenex.xmediator.mediation.applovin.internal.BannerBidRequest
import com.drabenex.xmediator.mediation.applovin.internal.CachedBannerAd
import com.drabenex.xmediator.mediation.applovin.internal.CachedRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAd
import com.drabenex.xmediator.mediation.applovin.internal.MaxRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.RewardedLoadCallbacks
import com.drabenex.xmediator.mediation.applovin.internal.SdkConfig
import com.drabenex.xmediator.mediation.applovin.internal.SdkInitializer
import java.lang.ref.WeakReference

public class XMediatorMaxMediationNetwork : ClientBidderNetwork, MediationNetwork {

    public override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Parsing happens once, and its result is used twice below: first to configure the SDK,
        // and later to obtain the init parameters or return the parse error.
        val parsedParams = AppLovinInitParamsParser.parse(
            params,
            mediationProvider = "max",
            pluginVersion = null,
            logTag = LogTags.MAX_TAG
        )
        // SDK settings are applied as soon as the parameters parse, before validation
        parsedParams.fold(
            onSuccess = { SdkConfig.configure(applicationContext, it) },
            onError = {}
        )
        // A validation failure returns here, possibly after SdkConfig has already been applied,
        // but before any companion field changes.
        SdkInitializer.validateParams(params).fold(
            onSuccess = {},
            onError = { return error(it) }
        )
        // These writes happen before the parse result is checked, so a map that validates but
        // fails to parse still replaces the stored activity and flags.
        activityRef = activity
        // Each flag depends only on whether its key is present, not on the key's value. A map
        // holding "adapter_max_destroy_banner" set to false still sets the flag to true, and a
        // later call without the key resets it to false.
        adapterMaxDestroyBanner = params.containsKey("adapter_max_destroy_banner")
        adapterMaxDestroyFullscreen = params.containsKey("adapter_max_destroy_fullscreen")
        adapterMaxAcceptNoEcpm = params.containsKey("adapter_max_accept_no_ecpm")
        val initParams = parsedParams.fold(
            onSuccess = { it },
            onError = { return error(it) }
        )
        // resolveContext passes the activity just stored if it is still alive, and otherwise the
        // application context.
        SdkInitializer.initializeSdk(resolveContext(applicationContext), initParams)
        return success(Unit)
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        SdkInitializer.validateParams(params).fold(
            onSuccess = {},
            onError = { return error(it) }
        )
        // The three flags are refreshed by key presence as in initialize, but isInitialized leaves
        // activityRef untouched.
        adapterMaxDestroyBanner = params.containsKey("adapter_max_destroy_banner")
        adapterMaxDestroyFullscreen = params.containsKey("adapter_max_destroy_fullscreen")
        adapterMaxAcceptNoEcpm = params.containsKey("adapter_max_accept_no_ecpm")
        SdkInitializer.logInitParams(params, resolveContext(applicationContext), TAG)
        val initParams = AppLovinInitParamsParser.parse(
            params,
            mediationProvider = "max",
            pluginVersion = null,
            logTag = LogTags.MAX_TAG
        ).fold(
            onSuccess = { it },
            onError = { return error(it) }
        )
        // The readiness check uses the plain applicationContext, not resolveContext as the logging
        // call above does.
        return SdkInitializer.checkInitialized(applicationContext, initParams)
    }

    public override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Storing the activity here lets later bidder factories pass their activity check even if
        // initialize never ran with a live activity.
        activityRef = activity
        SdkInitializer.logInitParams(params, resolveContext(application), TAG)
        // The safe cast means both a missing entry and an object of another type end in
        // InvalidConfiguration rather than an exception.
        val cachedBanner: CachedBannerAd = params["cached_ad"] as? CachedBannerAd
            ?: return error(AdapterLoadError.InvalidConfiguration)

        return success(MaxBannerAdapter(MaxBannerAd(cachedBanner)))
    }

    public override suspend fun createBannerBidderAdapter(configuration: BannerBidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        // A cleared weak reference counts the same as a null one: once the activity has been
        // collected, the bid is refused with MISSING_ACTIVITY.
        if (activityRef?.get() == null) {
            return error(AdapterLoadError.RequestFailed(description = "MISSING_ACTIVITY"))
        }
        // The request is built from the bid slot and size alone, with empty local extras, as a
        // non-video banner with thirdPartyBiddingBypass set; whether auto retries are disabled is
        // looked up per ad type.
        val cachedAd = CachedBannerAd(
            BannerBidRequest(
                configuration.bidSlot.bidID,
                null,
                configuration.bannerSize,
                TAG,
                localExtraParams = emptyMap(),
                isVideo = false,
                thirdPartyBiddingBypass = true,
                disableAutoRetries = AppLovinInitParams.isAutoRetryDisabled(AdType.BANNER)
            )
        )
        return success(AppLovinBidderAdapter(cachedAd, configuration.bidSlot))
    }

    public override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityRef = activity
        SdkInitializer.logInitParams(params, resolveContext(application), TAG)
        // Interstitials expect an AdHolder in "cached_ad", not a format-specific cached type as
        // the banner and rewarded factories do.
        val cachedAd = params["cached_ad"] as? AdHolder
            ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(AppLovinInterstitialAdapter(AppLovinAdapterParams(cachedAd)))
    }

    public override suspend fun createInterstitialBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        if (activityRef?.get() == null) {
            return error(AdapterLoadError.RequestFailed(description = "MISSING_ACTIVITY"))
        }
        // The new interstitial ad is wrapped in an AdHolder below, the same type
        // createInterstitialAdapter reads from "cached_ad".
        val bid = AppLovinInterstitialAd(
            configuration.bidSlot.bidID,
            TAG,
            emptyMap(),
            AppLovinInitParams.isAutoRetryDisabled(AdType.INTERSTITIAL)
        )
        return success(
            AppLovinBidderAdapter(
                AdHolder(bid),
                configuration.bidSlot
            )
        )
    }

    public override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityRef = activity
        SdkInitializer.logInitParams(params, resolveContext(application), TAG)
        // Like the banner factory, this uses a safe cast, so a wrong type or a missing key both
        // return InvalidConfiguration.
        val cachedAd = params["cached_ad"] as? CachedRewardedAd
            ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(MaxRewardedAdapter(MaxRewardedAd(cachedAd)))
    }

    public override suspend fun createVideoBidderAdapter(configuration: BidderConfiguration): Either<AdapterLoadError, BidderAdapter> {
        if (activityRef?.get() == null) {
            return error(AdapterLoadError.RequestFailed(description = "MISSING_ACTIVITY"))
        }
        // Rewarded bids wrap RewardedLoadCallbacks in CachedRewardedAd, the type
        // createRewardedAdapter expects under "cached_ad".
        val cachedAd = CachedRewardedAd(
            RewardedLoadCallbacks(
                configuration.bidSlot.bidID,
                TAG,
                localExtraParams = emptyMap(),
                disableAutoRetries = AppLovinInitParams.isAutoRetryDisabled(AdType.REWARDED)
            )
        )
        return success(AppLovinBidderAdapter(cachedAd, configuration.bidSlot))
    }

    public companion object {
        public val TAG: Category = LogTags.MAX_TAG

        @JvmField
        public var activityRef: WeakReference<Activity>? = null

        @JvmField
        public var adapterMaxDestroyBanner: Boolean = false

        @JvmField
        public var adapterMaxDestroyFullscreen: Boolean = false

        @JvmField
        public var adapterMaxAcceptNoEcpm: Boolean = false

        // Prefers the current activity, falling back to the given context
        @JvmStatic
        public fun resolveContext(context: Context): Context = (activityRef?.get() ?: context)
    }
}
