/*
 * Defines what a mediation network must provide: initialization, inherited from
 * InitializableNetwork, plus one factory per ad format. Each factory receives the params map, the
 * Application and a weak reference to the Activity, and returns either an adapter or an
 * AdapterLoadError; banners additionally take the requested size.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InitializableNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter
import java.lang.ref.WeakReference

interface MediationNetwork : InitializableNetwork {

    suspend fun createAppOpenAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, AppOpenAdapter> {
        // Default implementations report UnsupportedType, so a network overrides only the formats
        // it serves and callers get an error value, not an exception, for the rest.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    @Suppress("unused")
    suspend fun createInterstitialAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, InterstitialAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    @Suppress("unused")
    suspend fun createRewardedAdapter(
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, RewardedAdapter> {
        return Either.Error(AdapterLoadError.UnsupportedType)
    }

    @Suppress("unused")
    suspend fun createBannerAdapter(
        bannerSize: BannerSize,
        params: Map<String, Any>,
        application: Application,
        activityWeakReference: WeakReference<Activity>,
    ): Either<AdapterLoadError, BannerAdapter> {
        // Same default for banners; bannerSize is ignored here.
        return Either.Error(AdapterLoadError.UnsupportedType)
    }
}
