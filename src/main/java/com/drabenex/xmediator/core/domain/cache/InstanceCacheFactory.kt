/*
 * Selects the instance cache for an ad type and banner size. It maps the type, and for banners the
 * size, to an AdTarget and looks that target up in the ad-cache settings from InitializationState.
 * When no configuration is found it returns the shared cache from DependencyContainer. Otherwise
 * it wraps that target's sorted set in a new ConfigurationInstanceCache with the configuration's
 * size limit, so caches made for the same target share entries while each applies its own limit.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.di.DependencyContainer
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CacheableConfiguration
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState

internal class InstanceCacheFactory {

    fun createInstanceCache(adType: AdType, size: Banner.Size?): InstanceCache {
        val instanceCachingConfiguration = InitializationState.adCache
        val cacheConfiguration = instanceCachingConfiguration?.configurations?.get(
            when (adType) {
                AdType.APP_OPEN -> AdTarget.appOpen
                AdType.INTERSTITIAL -> AdTarget.interstitial
                AdType.REWARDED -> AdTarget.rewarded
                // Any other size, null included, falls back to phone; the second when below
                // repeats this mapping.
                AdType.BANNER -> when(size) {
                    Banner.Size.Mrec -> AdTarget.mrec
                    Banner.Size.Tablet -> AdTarget.tablet
                    else -> AdTarget.phone
                }
            })

        // Null here covers missing settings, a target absent from the map, and a null entry.
        return if (cacheConfiguration == null) DependencyContainer.instanceCache else {
            val cache = when (adType) {
                AdType.INTERSTITIAL -> interstitialConfigCache
                AdType.REWARDED -> rewardedConfigCache
                AdType.APP_OPEN -> appOpenConfigCache
                AdType.BANNER -> when (size) {
                    Banner.Size.Mrec -> bannerMrecConfigCache
                    Banner.Size.Tablet -> bannerTabletConfigCache
                    else -> bannerPhoneConfigCache
                }
            }

            val discardedRepository = DependencyContainer.instanceCacheStore
            ConfigurationInstanceCache(cache, discardedRepository, cacheConfiguration.sizeLimit)
        }
    }

    companion object {
        /**
         * Held in the companion object, so each set lives as long as the process and is shared by
         * every factory and cache of its target.
         */
        private val interstitialConfigCache: SortedCache<CacheableConfiguration> = SortedCache("Interstitial_Config")
        private val rewardedConfigCache: SortedCache<CacheableConfiguration> = SortedCache("Rewarded_Config")
        private val appOpenConfigCache: SortedCache<CacheableConfiguration> = SortedCache("AppOpen_Config")
        private val bannerPhoneConfigCache: SortedCache<CacheableConfiguration> = SortedCache("BannerPhone_Config")
        private val bannerTabletConfigCache: SortedCache<CacheableConfiguration> = SortedCache("BannerTablet_Config")
        private val bannerMrecConfigCache: SortedCache<CacheableConfiguration> = SortedCache("BannerMrec_Config")
    }

}
