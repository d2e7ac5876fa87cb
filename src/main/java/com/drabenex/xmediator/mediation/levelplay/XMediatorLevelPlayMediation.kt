/*
 * Connects the xmediator core to LevelPlay: it answers initialization queries, runs
 * initialization, creates banner, interstitial and rewarded adapters, and forwards user id
 * updates. Shared state lives in LevelPlayInitializer and LevelPlaySegmentSetter, and each adapter
 * factory calls them in the same order: apply consent from the raw params, parse
 * LevelPlayLoadParams, then on success configure the user segment before constructing the adapter.
 * A parse failure is returned as an Either.Error, and neither the segment nor the adapter is
 * touched.
 */
package com.drabenex.xmediator.mediation.levelplay

import android.app.Activity
import android.app.Application
import android.content.Context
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
import com.drabenex.xmediator.mediation.ironsource.Consent
import com.drabenex.xmediator.mediation.levelplay.banner.LevelPlayBannerAdapter
import com.drabenex.xmediator.mediation.levelplay.interstitial.LevelPlayInterstitialAdapter
import com.drabenex.xmediator.mediation.levelplay.rewarded.LevelPlayRewardedAdapter
import java.lang.ref.WeakReference

class XMediatorLevelPlayMediation : ConfigurableMediationNetwork, MediationNetwork {

    /**
     * Init params are parsed first; a parse error is returned directly and the initializer is
     * never queried.
     */
    override suspend fun isInitialized(
        params: Map<String, Any>,
        applicationContext: Context,
    ): Either<AdapterLoadError, Boolean> =
        when (val result = LevelPlayInitParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> LevelPlayInitializer.isInitialized(result.value)
        }

    /**
     * Raw params go straight to LevelPlayInitializer along with the weak activity reference, which
     * may already be cleared.
     */
    override suspend fun initialize(
        params: Map<String, Any>,
        applicationContext: Context,
        activity: WeakReference<Activity>,
    ): Either<AdapterLoadError, Unit> =
        LevelPlayInitializer.initialize(params, activity, applicationContext)

    override suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Consent is applied before the load params are parsed, so it takes effect even when
        // parsing fails.
        LevelPlayInitializer.setupConsentAfterInit(Consent.createFrom(params))
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                // The segment is set before the adapter exists; later loads with identical
                // properties are skipped by the setter's cache.
                LevelPlaySegmentSetter.configure(result.value.userCustomProperties)
                val adapter = LevelPlayBannerAdapter(activityWeakReference, bannerSize, result.value)
                success(adapter)
            }
        }
    }

    /**
     * Only an Updated user id with a non-empty value reaches the initializer; an unchanged
     * property, a null value or an empty string such as Updated("") makes no call at all.
     */
    override fun update(configuration: MediationAdapterConfiguration) {
        (configuration.userId as? MediationAdapterProperty.Updated<String?>)
            ?.value
            ?.takeUnless(String?::isNullOrEmpty)
            ?.let(LevelPlayInitializer::updateUserId)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        // Same order as the banner path: consent first, even if parsing then fails.
        LevelPlayInitializer.setupConsentAfterInit(Consent.createFrom(params))
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                LevelPlaySegmentSetter.configure(result.value.userCustomProperties)
                success(LevelPlayInterstitialAdapter(result.value))
            }
        }
    }

    override suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        // Consent first, then parsing; the rewarded adapter is built only from load params that
        // parsed successfully.
        LevelPlayInitializer.setupConsentAfterInit(Consent.createFrom(params))
        return when (val result = LevelPlayLoadParams.createFrom(params)) {
            is Either.Error -> error(result.error)
            is Either.Success -> {
                LevelPlaySegmentSetter.configure(result.value.userCustomProperties)
                success(LevelPlayRewardedAdapter(result.value))
            }
        }
    }

}
