/*
 * Connects the AppLovin SDK to the mediation layer. Both initialize and isInitialized first
 * validate the raw parameter map. They then parse it into init parameters tagged with a mediation
 * name and a fixed plugin version. After that they either start the SDK or ask it whether it is
 * ready. The three adapter factories make no SDK call of their own: each reads a zone id from the
 * map and wraps it in LoadParams for a format-specific adapter. Configuration problems found here
 * come back as an error value rather than a thrown exception.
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
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import com.drabenex.xmediator.mediation.applovin.AppLovinInitParams.AppLovinInitParamsParser
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinBannerAdapter
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinInterstitialAdapter2
import com.drabenex.xmediator.mediation.applovin.internal.AppLovinRewardedAdapter
import com.drabenex.xmediator.mediation.applovin.internal.LoadParams
import com.drabenex.xmediator.mediation.applovin.internal.LogTags
import com.drabenex.xmediator.mediation.applovin.internal.SdkInitializer
import java.lang.ref.WeakReference

class XMediatorAppLovinMediationNetwork: MediationNetwork {

    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>
    ): Either<AdapterLoadError, Unit> {
        // Validation runs before parsing, so an invalid map never reaches the parser. The return
        // inside onError exits initialize itself, which compiles only because fold is inline;
        // onSuccess does nothing.
        SdkInitializer.validateParams(params).fold(
            onSuccess = {},
            onError = { return error(it) }
        )
        // A missing key and a non-String value both fall back to "XMediator", so the mediation
        // name passed to the parser is never null.
        val mediationName = params["mediation_name"] as? String ?: "XMediator"
        val initParams = AppLovinInitParamsParser.parse(
            params,
            mediationProvider = mediationName,
            pluginVersion = "13.3.1.2",
            logTag = LogTags.TAG
        ).fold(
            onSuccess = { it },
            onError = { return error(it) }
        )
        // Any value initializeSdk returns is discarded, so the result of initialize depends only
        // on validation and parsing.
        SdkInitializer.initializeSdk(applicationContext, initParams)
        return success(Unit)
    }

    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context
    ): Either<AdapterLoadError, Boolean> {
        // Same validate-then-parse sequence as initialize, so both methods accept and reject the
        // same maps; only the final step differs.
        SdkInitializer.validateParams(params).fold(
            onSuccess = {},
            onError = { return error(it) }
        )
        SdkInitializer.logInitParams(params, applicationContext, LogTags.TAG)
        val mediationName = params["mediation_name"] as? String ?: "XMediator"
        val initParams = AppLovinInitParamsParser.parse(
            params,
            mediationProvider = mediationName,
            pluginVersion = "13.3.1.2",
            logTag = LogTags.TAG
        ).fold(
            onSuccess = { it },
            onError = { return error(it) }
        )
        // The Either from checkInitialized is returned unchanged, so its Boolean or its error
        // reaches the caller as is.
        return SdkInitializer.checkInitialized(applicationContext, initParams)
    }

     override suspend fun createBannerAdapter(
         bannerSize: BannerSize,
         params: Map<String, Any>,
         application: Application,
         activityWeakReference: WeakReference<Activity>
     ): Either<AdapterLoadError, BannerAdapter> {
        SdkInitializer.logInitParams(params, application, LogTags.TAG)
        // This cast is the non-safe form: a missing or null zone_id yields InvalidConfiguration,
        // but a value of another type throws ClassCastException.
        val zoneId = params["zone_id"] as String?
            ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(AppLovinBannerAdapter(LoadParams(zoneId = zoneId), bannerSize))
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, InterstitialAdapter> {
        SdkInitializer.logInitParams(params, application, LogTags.TAG)
        val zoneId = params["zone_id"] as String?
            ?: return error(AdapterLoadError.InvalidConfiguration)
        // Unlike the banner and rewarded adapters, the interstitial adapter also receives the
        // Application.
        return success(AppLovinInterstitialAdapter2(application, LoadParams(zoneId = zoneId)))
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>
    ): Either<AdapterLoadError, RewardedAdapter> {
        SdkInitializer.logInitParams(params, application, LogTags.TAG)
        val zoneId = params["zone_id"] as String?
            ?: return error(AdapterLoadError.InvalidConfiguration)
        return success(AppLovinRewardedAdapter(LoadParams(zoneId = zoneId)))
    }
}
