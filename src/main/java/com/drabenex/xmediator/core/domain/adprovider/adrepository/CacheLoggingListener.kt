/*
 * AdInstanceSaver that passes each cached ad to the given AdCacheService and logs whether the
 * cache accepted it. The logged flag is add's result. With AdCacheImpl it is false when an ad with
 * the same adapter is already held.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.toAdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.adRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class CacheLoggingListener(
    val cacheService: AdCacheService,
) : AdInstanceSaver {
    override fun onAdCached(cacheableAd: CachedAd) {
        val added = cacheService.add(cacheableAd)
        XMediatorLogger.info(Category.adRepository) { buildAddedMessage(cacheableAd, added) }
    }

    /**
     * The message starts with the load result's ad type turned into a target through
     * toAdTarget(null).
     */
    private fun buildAddedMessage(
        cacheableAd: CachedAd,
        added: Boolean,
    ) = "${
        getLoadInfo(cacheableAd).internalLoadResult.adType.toAdTarget(null)
    } Added instance on cache: $added, instance = $cacheableAd"

    private fun getLoadInfo(cacheableAd: CachedAd) = cacheableAd.cacheLoadInfo
}
