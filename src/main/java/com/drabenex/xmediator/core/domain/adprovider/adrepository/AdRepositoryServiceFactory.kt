/*
 * Builds and caches one AdRepository per ad target. Each repository is wired with a cache service
 * for that target, a WaterfallResolver, a filler service and a promise factory. Repositories are
 * looked up by the target's toString() string, so any two targets with the same string form share
 * one repository.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.waterfall.WaterfallResolver
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.ConcurrentHashMap

internal class AdRepositoryServiceFactory(
    private val coroutineDispatchers: CoroutineDispatchers,
    private val adInstanceCacheServiceFactory: AdCacheServiceFactory,
    private val adRepositoryPlacementResolverFactory: AdRepositoryDependencies
) {
    /**
     * Keyed by AdTarget.toString() rather than by the target object itself.
     */
    private val repositories = ConcurrentHashMap<String, AdRepositoryResolver>()

    /**
     * Returns the stored repository on a hit; on a miss builds a new one and stores it under the
     * same string key.
     */
    fun getOrCreateRepository(adCacheType: AdTarget): AdRepositoryResolver {
        return repositories[adCacheType.toString()]
            ?: run {
                // This one cache service instance is handed to the cache config, the filler, the
                // promise factory and the repository, so all of them work on the same cache for
                // this target.
                val adInstanceCacheService = adInstanceCacheServiceFactory.getOrCreate(adCacheType)
                val resolver = WaterfallResolver(
                    adRepositoryPlacementResolverFactory.application,
                    adRepositoryPlacementResolverFactory.adRepositoryResolveWaterfallFactory,
                    adCacheType,
                    adRepositoryPlacementResolverFactory.adLifecycleFactory,
                    adRepositoryPlacementResolverFactory.coroutineDispatchers,
                )
                val cacheConfig = AdCacheConfig(adInstanceCacheService, adCacheType)
                val fillerService = AdRepositoryFillerService(
                    adCacheType, resolver, cacheConfig, coroutineDispatchers, adInstanceCacheService
                )
                val adPromiseFactory = AdPromiseFactory(adInstanceCacheService, adCacheType)
                AdRepository(
                    coroutineDispatchers,
                    adInstanceCacheService,
                    fillerService,
                    adPromiseFactory,
                    adCacheType,
                ).also { repositories[adCacheType.toString()] = it }
            }
    }
}
