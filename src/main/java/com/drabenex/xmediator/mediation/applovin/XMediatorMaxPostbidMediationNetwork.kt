/*
 * Connects the mediation core to the AppLovin MAX SDK for postbid ads. Initialization parses the
 * params, configures and starts the SDK, and records three flags that depend only on whether
 * certain param keys are present. Each create method logs the params, parses the ad config, adds
 * any pending APS bid extras and wraps a format-specific request in an adapter. State is shared
 * through the companion object, mainly the last activity reference. That reference chooses the
 * logging and init context, gates banner, interstitial and rewarded creation, and lets update push
 * a changed user id to the SDK.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.app.Application
import android.content.Context
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.ConfigurableMediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterConfiguration
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterProperty
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams.AppLovinInitParamsParser
import com.drabenex.xmediator.mediation.applovin.internal.AdConfig
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAd
import com.drabenex.xmediator.mediation.applovin.internal.AppOpenAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.AppOpenParams
import com.drabenex.xmediator.mediation.applovin.internal.BannerAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.BannerBidRequest
import com.drabenex.xmediator.mediation.applovin.internal.ConfigParser
import com.drabenex.xmediator.mediation.applovin.internal.InterstitialAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.RewardedAdapterImpl
import com.drabenex.xmediator.mediation.applovin.internal.RewardedLoadCallbacks
import com.drabenex.xmediator.mediation.applovin.internal.SdkConfig
import com.drabenex.xmediator.mediation.applovin.internal.SdkInitializer
import com.drabenex.xmediator.mediation.applovin.internal.maxAdapter
import com.drabenex.xmediator.mediation.applovin.internal.maxPostbid
import com.drabenex.xmediator.mediation.applovin.max.aps.MaxMediationAPS
import java.lang.ref.WeakReference

class XMediatorMaxPostbidMediationNetwork : ConfigurableMediationNetwork, MediationNetwork {

    companion object {
        /**
         * Only the presence of "adapter_max_destroy_banner" counts, not its value. It is rewritten
         * each time isInitialized or initialize passes validation.
         */
        var destroyBanner = false

        var destroyFulllscreen = false

        /**
         * Inverted flag: it becomes true when "adapter_max_accept_no_ecpm_disabled" is absent and
         * false when that key is present with any value.
         */
        var acceptNoECPM = false

        /**
         * Weak, so get() returns null once the activity is collected. Initialize and the banner,
         * interstitial and rewarded create methods overwrite it, but app open leaves it untouched.
         */
        internal var activityRef: WeakReference<Activity>? = null

        private val tag = Category.maxPostbid
    }

    // Extra bid parameters taken from a pending APS response for this bid, if any.
    private fun getBidExtras(config: AdConfig): Map<String, Any> {
        // A config without a slot id skips the APS lookup entirely.
        val bidId = config.slotId ?: return emptyMap()
        val response = MaxMediationAPS.popResponseFor(bidId) ?: return emptyMap()
        // The extras map has exactly one entry, keyed by the response's first value, with the
        // second value as its value.
        return mapOf(response.first to response.second)
    }

    // Prefers the last known activity over the given context.
    private fun resolveContext(context: Context): Context = activityRef?.get() ?: context

    override suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // activityRef is not updated here, so this logs with whatever activity an earlier call
        // stored, or with the application if none is alive.
        SdkInitializer.logInitParams(params, resolveContext(application), tag)

        // A parse failure is passed on unchanged as the adapter error.
        return when (val config = ConfigParser.parseParams(params)) {
            is Either.Error -> error(config.error)
            is Either.Success -> config.value.let {
                val appOpenParams = AppOpenParams(
                    adUnitId = it.adUnitId,
                    logTag = tag,
                    localExtraParams = getBidExtras(it),
                    disableAutoRetries = AppLovinInitParams.isAutoRetryDisabled(AdType.APP_OPEN),
                )
                success(AppOpenAdapterImpl(appOpenParams))
            }
        }
    }

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, BannerAdapter> {
        // Assigned before the check so that the check sees the caller's activity. The reference
        // stays shared for later calls even if creation fails.
        activityRef = activityWeakReference

        // Built eagerly but only returned when no live activity is held.
        val missingActivity = AdapterLoadError.RequestFailed(
            message = "MISSING_ACTIVITY",
        )

        SdkInitializer.logInitParams(params, resolveContext(application), tag)

        // If the activity has been collected, the call returns MISSING_ACTIVITY without parsing
        // params, so config errors go unreported in that case.
        if (activityRef?.get() != null) {
            return when (val config = ConfigParser.parseParams(params)) {
                is Either.Error -> error(config.error)
                is Either.Success -> config.value.let {
                    val bannerRequest = BannerBidRequest(
                        adUnitId = it.adUnitId,
                        logTag = tag,
                        bannerSize = bannerSize,
                        placement = it.adSpace,
                        localExtraParams = getBidExtras(it),
                        adaptiveBanner = it.adaptiveBanner,
                        collapsibleBanner = it.collapsibleBanner,
                        disableAutoRetries = AppLovinInitParams.isAutoRetryDisabled(AdType.BANNER),
                    )

                    success(BannerAdapterImpl(bannerRequest))
                }
            }
        }
        return error(missingActivity)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        activityRef = activityWeakReference

        val missingActivity = AdapterLoadError.RequestFailed(
            message = "MISSING_ACTIVITY",
        )

        SdkInitializer.logInitParams(params, resolveContext(application), tag)

        if (activityRef?.get() != null) {
            return when (val config = ConfigParser.parseParams(params)) {
                is Either.Error -> error(config.error)
                is Either.Success -> config.value.let {
                    // Same flow as banner: the config's ad unit and APS extras go into the
                    // interstitial wrapper, which the adapter then owns.
                    val maxInterstitialAd = AppLovinInterstitialAd(
                        adUnitId = it.adUnitId,
                        category = tag,
                        localExtraParams = getBidExtras(it),
                        disableAutoRetries = AppLovinInitParams.isAutoRetryDisabled(AdType.INTERSTITIAL),
                    )

                    success(InterstitialAdapterImpl(maxInterstitialAd))
                }
            }
        }
        return error(missingActivity)
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        activityRef = activityWeakReference

        val missingActivity = AdapterLoadError.RequestFailed(
            message = "MISSING_ACTIVITY",
        )

        SdkInitializer.logInitParams(params, resolveContext(application), tag)

        if (activityRef?.get() != null) {
            return when (val config = ConfigParser.parseParams(params)) {
                is Either.Error -> error(config.error)
                is Either.Success -> config.value.let {
                    // The rewarded path builds its load callbacks first and hands them to the
                    // adapter.
                    val listener = RewardedLoadCallbacks(
                        adUnitId = it.adUnitId,
                        adCategory = tag,
                        localExtraParams = getBidExtras(it),
                        disableAutoRetries = AppLovinInitParams.isAutoRetryDisabled(AdType.REWARDED),
                    )
                    success(RewardedAdapterImpl(listener))
                }
            }
        }
        return error(missingActivity)
    }

    /**
     * Order here is validate, set flags, log, parse, then check. A validation error leaves the
     * flags as they were, but a later parse error leaves them already rewritten.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> = when (val validation = SdkInitializer.validateParams(params)) {
        is Either.Error -> error(validation.error)
        is Either.Success -> {
            destroyBanner = params.containsKey("adapter_max_destroy_banner")
            destroyFulllscreen = params.containsKey("adapter_max_destroy_fullscreen")
            // Example: params without the key give true, while
            // {"adapter_max_accept_no_ecpm_disabled": 0} gives false.
            acceptNoECPM = !params.containsKey("adapter_max_accept_no_ecpm_disabled")

            SdkInitializer.logInitParams(params, resolveContext(applicationContext), tag)
            // Uses the same parser arguments as createAndStartSdk, so both paths read the init
            // params the same way.
            when (val initParams = AppLovinInitParamsParser.parse(params, "max", null, Category.maxAdapter)) {
                is Either.Error -> error(initParams.error)
                is Either.Success -> SdkInitializer.checkInitialized(applicationContext, initParams.value)
            }
        }
    }

    override fun update(configuration: MediationAdapterConfiguration) {
        // Only an Updated property is acted on; any other state of userId is ignored.
        if (configuration.userId is MediationAdapterProperty.Updated<*>) {
            val userId = (configuration.userId as MediationAdapterProperty.Updated<String?>).value
            // A null or empty id is dropped rather than sent to the SDK.
            if (!userId.isNullOrEmpty()) {
                // Without a live activity the new id is discarded here and not kept for later.
                activityRef?.get()?.let { activity -> SdkInitializer.setUserId(activity, userId) }
            }
        }
    }

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> = createAndStartSdk(applicationContext, params, activity)

    /**
     * Steps run in this order: parse, configure, validate, store state, start. Configuration
     * happens before validation, so a successful parse configures the SDK even if validation then
     * fails.
     */
    private suspend fun createAndStartSdk(
        context: Context,
        params: Map<String, Any>,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        val initParams = AppLovinInitParamsParser.parse(params, "max", null, Category.maxAdapter)
        if (initParams is Either.Success) {
            SdkConfig.configure(
                applicationContext = context,
                appLovinInitParams = initParams.value,
            )
        }

        val validation = SdkInitializer.validateParams(params)
        // Returning here leaves activityRef and the three flags unchanged from any earlier call.
        if (validation is Either.Error) {
            return error(validation.error)
        }

        // Stored only after validation, so resolveContext below prefers this activity.
        activityRef = activity
        destroyBanner = params.containsKey("adapter_max_destroy_banner")
        destroyFulllscreen = params.containsKey("adapter_max_destroy_fullscreen")
        acceptNoECPM = !params.containsKey("adapter_max_accept_no_ecpm_disabled")

        // A parse error is reported only after validation passes, and in that case the flags have
        // already been updated.
        return when (initParams) {
            is Either.Error -> error(initParams.error)
            is Either.Success -> {
                // Starts the SDK with the activity when it is alive, otherwise with the given
                // context.
                SdkInitializer.initializeSdk(resolveContext(context), initParams.value)
                // Success is returned as soon as initializeSdk returns, and nothing it reports is
                // checked here.
                success(Unit)
            }
        }
    }
}
