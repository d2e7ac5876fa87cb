/*
 * Resolves an ad for one placement in two stages: it runs a prebid round suited to the target
 * type, then loads a waterfall with the resulting bids. resolve rejects app-open ads at once when
 * their toggle is off. Otherwise it does all the work on the IO dispatcher. One value drawn from
 * the generator ties together the prebid action, the event tracker and the waterfall loader of a
 * single call, and the outcome of loadAd comes back as an Either of failure or loaded result.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import android.app.Application
import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.AdProviderLogger
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdLoadData
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdType
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.waterfall.AdLifecycleFactory
import com.drabenex.xmediator.core.domain.waterfall.actions.prebid.execute
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.infrastructure.prebid.BannerBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.BannerServerBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialClientBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.InterstitialServerBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.UnsupportedClientBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.UnsupportedServerBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.VideoClientBidderFactory
import com.drabenex.xmediator.core.infrastructure.prebid.VideoServerBidderFactory
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import kotlinx.coroutines.withContext

internal class WaterfallResolver(
    private val application: Application,
    private val resolveWaterfallFactory: AdLoaderFactory,
    private val adCacheType: AdTarget,
    private val adLifecycleFactory: AdLifecycleFactory,
    private val dispatchers: CoroutineDispatchers,
) {

    /**
     * There is one generator per resolver, and each resolve call draws a new value from it.
     */
    private val uuidGenerator = UuidGenerator()

    suspend fun resolve(data: AdLoadData): Either<WaterfallFailure, LoadableResult> {
        // This check runs before the dispatcher switch, so a rejected app-open request creates no
        // id, lifecycle or prebid action.
        if (adCacheType.toAdType() == AdType.APP_OPEN && !XMediatorToggles.isAppOpenAdEnabled) {
            return WaterfallFailure.RequestError(HttpError.Unexpected("ad type not enabled")).error()
        }
        return withContext(dispatchers.io) {
            AdProviderLogger.logDebug(adCacheType.toString()) { "to resolve $data" }
            val adUnitId = data.placementId
            val customProperties = data.customProperties
            val sid = uuidGenerator.getName()
            val adLifecycle = adLifecycleFactory.create(adUnitId)
            // Banner targets build their bidder from the target's own size, so a Phone banner gets
            // BannerBidderFactory(Phone). Fullscreen targets choose their client and server bidder
            // factories by ad type.
            val prebidAction = when(adCacheType) {
                is AdTarget.BannerTarget -> DependencyContainer.createPrebidAction(
                    placementId = adUnitId,
                    bidderAdapterFactory = BannerBidderFactory(adCacheType.size),
                    serverBidderAdapterFactory = BannerServerBidderFactory(),
                    application = application,
                    uuid = sid,
                )
                is AdTarget.FullscreenTarget -> {
                    // Interstitial and rewarded map to their own client factories. Any other
                    // fullscreen ad type falls to UnsupportedClientBidderFactory, and the server
                    // choice below mirrors this mapping.
                    val clientBidderFactory = when(adCacheType.toAdType()) {
                        AdType.INTERSTITIAL -> InterstitialClientBidderFactory()
                        AdType.REWARDED -> VideoClientBidderFactory()
                        else -> UnsupportedClientBidderFactory()
                    }
                    val serverBidderFactory = when(adCacheType.toAdType()) {
                        AdType.INTERSTITIAL -> InterstitialServerBidderFactory()
                        AdType.REWARDED -> VideoServerBidderFactory()
                        else -> UnsupportedServerBidderFactory()
                    }
                    DependencyContainer.createPrebidAction(
                        placementId = adUnitId,
                        bidderAdapterFactory = clientBidderFactory,
                        serverBidderAdapterFactory = serverBidderFactory,
                        application = application,
                        uuid = sid,
                    )
                }
            }
            // Bids are collected before the loader exists and reach it only as the argument to
            // loadAd.
            val bids = prebidAction.execute()
            val recorder = DependencyContainer.createEventTracker(
                placementId = adUnitId,
                adType = adCacheType.toAdType(),
                uuid = sid,
            )
            // Only banner targets carry a size, so fullscreen loads pass null. For example, a
            // rewarded target yields a null bannerSize here and VideoClientBidderFactory above.
            val bannerSize = when(adCacheType) {
                is AdTarget.BannerTarget -> adCacheType.size
                else -> null
            }
            val loader = resolveWaterfallFactory.createAdLoader(
                placementId = adUnitId,
                uuid = sid,
                loadResultNotifier = recorder,
                bannerSize = bannerSize,
                adType = adCacheType.toAdType()
            )
            // The result of loadAd becomes the value of the withContext block and so of resolve.
            // The lifecycle, the bids and the custom properties from data all meet in this call.
            loader.loadAd(adLifecycle, bids, customProperties)
        }
    }
}
