/*
 * Starts the ad repositories from an optional configuration. Each ad type config is routed to a
 * repository from AdRepositoryServiceFactory, which creates it on first request, and that
 * repository's loadAd receives the config. Phone banner configs are handled differently: the
 * detected device banner size decides which of the Phone and Tablet repositories gets the config
 * as given, and which gets every placement as lazy. Banner configs are ignored while the banner
 * toggle is off.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.api.Banner
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdRepositoryConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTypeConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.BannerRequestContext
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class AdRepositoryInitializer(
    private val adRepositoryServiceFactory: AdRepositoryServiceFactory,
    private val detectBannerSize: BannerRequestContext,
) {

    /**
     * Logs and returns early when the config is null; otherwise walks adTypeConfigs in list order,
     * one loadAd per entry or two for a Phone banner.
     */
    suspend fun initializeAdRepositories(
        adRepositoryConfig: AdRepositoryConfig?
    ) {
        if (adRepositoryConfig == null) {
            XMediatorLogger.info(Category.adRepository) { noConfigurationMessage() }
            return
        }

        // The size is read once, before the loop, and is used only by the Phone banner branch.
        val bannerSize = detectBannerSize.getSize()

        XMediatorLogger.info(Category.adRepository) { initializingMessage(adRepositoryConfig) }

        adRepositoryConfig.adTypeConfigs.forEach { adTypeConfig ->
            val adCacheType = adTypeConfig.adCacheType
            // Banner configs of every size are skipped while the banner toggle is off; other ad
            // types still load.
            if (adCacheType is AdTarget.BannerTarget && !XMediatorToggles.adRepositoryBannerEnabled) {
                return@forEach
            }
            // Only a Phone banner config triggers the paired Phone/Tablet setup; a Tablet banner
            // config takes the plain branch and loads only its own repository.
            if (adCacheType is AdTarget.BannerTarget && adCacheType.size == Banner.Size.Phone) {
                configureRepository(adTypeConfig, bannerSize)
            } else {
                adRepositoryServiceFactory.getOrCreateRepository(adCacheType).loadAd(adTypeConfig)
            }

        }
    }

    /**
     * Configures both Phone and Tablet banner repositories.
     * The repository for the detected size loads with the given
     * configuration. The other one gets all placements as lazy.
     *
     * @param adTypeConfig The Ad configuration to apply.
     * @param defaultSize The detected size, configured as given.
     */
    private suspend fun configureRepository(
        adTypeConfig: AdTypeConfig,
        defaultSize: Banner.Size
    ) {
        adRepositoryServiceFactory.getOrCreateRepository(AdTarget.BannerTarget(defaultSize))
            .loadAd(adTypeConfig)

        // Picks the size that was not detected: a detected Tablet gives Phone, and any other
        // detected size gives Tablet.
        val size = if (defaultSize == Banner.Size.Tablet) Banner.Size.Phone else Banner.Size.Tablet

        // For example, eager [A] and lazy [B] become eager [] and lazy [B, A], with the original
        // lazy ones first; the cache, retry and concurrency settings are carried over unchanged.
        adRepositoryServiceFactory.getOrCreateRepository(AdTarget.BannerTarget(size))
            .loadAd(
                AdTypeConfig(
                    eagerPlacements = emptyList(),
                    lazyPlacements = adTypeConfig.lazyPlacements + adTypeConfig.eagerPlacements,
                    cacheConfiguration = adTypeConfig.cacheConfiguration,
                    retry = adTypeConfig.retry,
                    concurrency = adTypeConfig.concurrency,
                    adCacheType = adTypeConfig.adCacheType,
                )
            )
    }

    companion object {
        private fun initializingMessage(adRepositoryConfig: AdRepositoryConfig) =
            "Initializing Ad Repository with configuration: $adRepositoryConfig"

        private fun noConfigurationMessage() =
            "No Ad Repository Configurations found."
    }
}
