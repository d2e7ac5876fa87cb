/*
 * Hands out one AdCacheService per ad target, keyed by the target's string form. Each target maps
 * to one of six SortedCache stores held for the object's lifetime. Banners go by size: Mrec,
 * Tablet, or phone for any other size. Fullscreen targets go by subtype. The maximum size comes
 * from the matching ad-type config in InitializationState and defaults to 10. getAdsFor only reads
 * services that already exist and never creates one.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget.BannerTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget.FullscreenTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget.FullscreenType
import com.drabenex.xmediator.core.domain.cache.SortedCache
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import java.util.concurrent.ConcurrentHashMap

internal object AdCacheServiceFactory {
    private val interstitialCache: SortedCache<CachedAd> = SortedCache<CachedAd>("Interstitial")
    private val rewardedCache: SortedCache<CachedAd> = SortedCache<CachedAd>("Rewarded")
    private val appOpenCache: SortedCache<CachedAd> = SortedCache<CachedAd>("AppOpen")
    private val bannerPhoneCache: SortedCache<CachedAd> = SortedCache<CachedAd>("BannerPhone")
    private val bannerTabletCache: SortedCache<CachedAd> = SortedCache<CachedAd>("BannerTablet")
    private val bannerMrecCache: SortedCache<CachedAd> = SortedCache<CachedAd>("BannerMrec")
    private val caches = ConcurrentHashMap<String, AdCacheService>()

    /**
     * A service is kept once made, so one created before InitializationState holds a matching
     * config keeps the default of 10 for good. Targets with different strings but the same store,
     * such as two phone-sized banners, get separate AdCacheImpl wrappers over one SortedCache.
     */
    internal fun getOrCreate(adCacheType: AdTarget): AdCacheService {
        val key = adCacheType.toString()
        caches[key]?.let { return it }
        val instanceCache: SortedCache<CachedAd> = when (adCacheType) {
            is BannerTarget -> {
                adCacheType.size.let { size ->
                    if (size == Banner.Size.Mrec) {
                        bannerMrecCache
                    } else if (size == Banner.Size.Tablet) {
                        bannerTabletCache
                    } else {
                        bannerPhoneCache
                    }
                }
            }

            is FullscreenTarget -> {
                when (adCacheType.subtype) {
                    FullscreenType.InterstitialType -> interstitialCache
                    FullscreenType.RewardedType -> rewardedCache
                    FullscreenType.AppOpenType -> appOpenCache
                }
            }
        }
        // The config is matched by comparing string forms, the same way the caches map is keyed.
        val cacheConfiguration = InitializationState.adProviderData.adTypeConfigs.find {
            it.adCacheType.toString() == key
        }?.cacheConfiguration
        val cache = AdCacheImpl(instanceCache, cacheConfiguration?.maxCacheSize ?: 10, adCacheType)
        caches[key] = cache
        return cache
    }

    /**
     * What the target's cache holds now; empty while no cache was made for it.
     */
    fun getAdsFor(adCacheType: AdTarget): List<CachedAd.CachedAdKey> =
        caches[adCacheType.toString()]?.getAll() ?: emptyList()
}
