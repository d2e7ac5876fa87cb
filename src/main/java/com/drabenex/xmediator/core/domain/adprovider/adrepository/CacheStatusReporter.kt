/*
 * Builds a report of ad-cache and instance-cache contents for a named phase and logs it. The ad
 * side reads every cached ad key from the AdCacheService, and the instance side reads cached
 * instances from the optional InstanceCache. Both sides go through one generic pipeline: group by
 * a partner key, cap each group, filter by partner and phase, map to CacheInstance, then cap the
 * total.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheInstance
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReportConfig
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheState
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CachesState
import com.drabenex.xmediator.core.domain.cache.CacheInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCache
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CacheStatusReporter(
    private val adConfig: CacheReportConfig?,
    private val instanceConfig: CacheReportConfig?,
    private val resolverFactory: AdCacheService,
    private val instanceCaching: InstanceCache?
) : CacheStatusProvider {
    /**
     * Returns null when the toggle is off or neither config is given; otherwise each side of the
     * result is null when its config is missing, or for instances when there is no InstanceCache.
     */
    override fun createCacheReport(phase: String): CachesState? {
        if (!XMediatorToggles.sendCacheReport) return null
        if (adConfig == null && instanceConfig == null) return null

        XMediatorLogger.info(Category.cacheReport) { "Created with ad Config: $adConfig & instance Config: $instanceConfig" }

        val adStatus = adConfig?.let {
            buildCacheStatus(
                resolverFactory.getAll(),
                it,
                phase
            )
        }
        val instanceStatus = instanceConfig?.let { config ->
            instanceCaching?.let { instanceCache ->
                buildCacheStatusFromInstances(instanceCache, config, phase)
            }
        }

        return CachesState(
            adCacheState = adStatus,
            instanceCacheState = instanceStatus
        )
            .also { status ->
                XMediatorLogger.info(Category.cacheReport) { "Created status: $status" }
            }
    }

    companion object {

        /**
         * For cached ad keys, the grouping and filter key is the cached ad's name.
         */
        private fun placementIdOf(it: CachedAd.CachedAdKey): String = it.cacheAdInfo.name

        private fun toInstanceEntity(it: CachedAd.CachedAdKey): CacheInstance {
            val info = it.cacheAdInfo
            return CacheInstance(info.instanceId, info.name, info.instanceValue.ecpm, info.instanceValue.priority)
        }

        private fun <T> buildCacheStatusWith(
            list: List<T>,
            config: CacheReportConfig,
            placementIdOf: (T) -> String,
            toInstance: (T) -> CacheInstance,
            phase: String
        ): CacheState {
            // groupBy keeps the first-seen order of keys and of items within each group, so the
            // later take calls keep the earliest entries.
            val groupedByPlacement = list.groupBy { placementIdOf(it) }

            val limitedByMaxPartnerSize = groupedByPlacement.values.flatMap { instances ->
                val limitSize = config.maxPartnerSize ?: instances.size
                instances.take(limitSize)
            }

            // A null or empty partnerFilter admits every group, and an empty phases list admits
            // any phase. The phase test does not depend on the item, so a phase outside the list
            // empties the whole result.
            val filtered = limitedByMaxPartnerSize.filter {
                (config.partnerFilter.isNullOrEmpty() || placementIdOf(it) in config.partnerFilter) &&
                        (config.phases.isEmpty() || phase in config.phases)
            }

            val mappedAll = filtered.map(toInstance)
            // A null maxSize keeps everything; otherwise the cap applies after grouping and
            // filtering, so earlier groups fill it first.
            val limited = mappedAll.take(config.maxSize ?: mappedAll.size)

            // size is the raw list size before any capping or filtering, so it can exceed the
            // number of instances listed.
            return CacheState(
                size = list.size,
                instances = limited
            )
        }

        private fun buildCacheStatus(
            list: List<CachedAd.CachedAdKey>,
            config: CacheReportConfig,
            phase: String
        ): CacheState =
            buildCacheStatusWith(list, config, { placementIdOf(it) }, { toInstanceEntity(it) }, phase)

        private fun toInstanceEntityFromCache(it: CacheInfo) =
            CacheInstance(
                id = it.id,
                partner = it.partner,
                ecpm = it.ecpm,
                priority = it.priority
            )

        /**
         * For instance cache entries, the grouping key and the partnerFilter match use the partner
         * field.
         */
        private fun placementIdOf(it: CacheInfo): String = it.partner

        private fun buildCacheStatusFromInstances(
            instanceCache: InstanceCache,
            config: CacheReportConfig,
            phase: String
        ): CacheState =
            buildCacheStatusWith(
                list = instanceCache.getCachedInstances(),
                config = config,
                placementIdOf = { placementIdOf(it) },
                toInstance = { toInstanceEntityFromCache(it) },
                phase = phase
            )
    }
}
