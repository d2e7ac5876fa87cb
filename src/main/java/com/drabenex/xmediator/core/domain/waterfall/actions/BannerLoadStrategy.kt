package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.banner.states.BannerAdapterWrapper
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationAdapterLoader
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import java.lang.ref.WeakReference

/**
 * Creates banner adapters at a fixed size and wraps each successful one in BannerAdapterWrapper.
 */
internal class BannerLoadStrategy(private val bannerSize: Banner.Size) : AdapterLoader {
    /**
     * Errors pass through unchanged; only the success value is wrapped, so callers receive a
     * BannerAdapterWrapper as the Loadable.
     */
    override suspend fun load(
        adapterLoader: MediationAdapterLoader,
        request: WaterfallAdapterConfiguration,
        application: Application,
        reference: WeakReference<Activity>
    ): Either<AdapterLoadError, Loadable> =
        when (val either = adapterLoader.createBannerAdapter(
            size = bannerSize,
            params = request.params,
            application = application,
            reference = reference
        )) {
            is Either.Error -> either.error.error()
            is Either.Success -> BannerAdapterWrapper(either.value).success()
        }
}
