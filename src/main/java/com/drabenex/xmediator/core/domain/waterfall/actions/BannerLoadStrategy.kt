package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.states.LoadedBanner
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterLoader
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

/**
 * Creates banner adapters at a fixed size and wraps each successful one in LoadedBanner.
 */
class BannerLoadStrategy(private val bannerSize: Banner.Size) : AdapterLoader {
    /**
     * Errors pass through unchanged; only the success value is wrapped, so callers receive a
     * LoadedBanner as the Loadable.
     */
    override suspend fun load(
        adapterLoader: MediationAdapterLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity?>?
    ): Either<out AdapterLoadError, Loadable> =
        when (val either = adapterLoader.createBannerAdapter(
            bannerSize = bannerSize,
            data = request.params,
            application = application,
            activityReference = reference
        )) {
            is Either.Error -> either.error.error()
            is Either.Success -> LoadedBanner(either.value).success()
        }
}
