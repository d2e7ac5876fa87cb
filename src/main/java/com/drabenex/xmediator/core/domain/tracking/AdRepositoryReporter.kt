/*
 * Asks the cache service factory for the cached ads of six ad targets, one after another in a
 * fixed order, and keeps only the targets that have at least one ad. The resulting counts are
 * wrapped in an AdRepositoryReport inside a SessionScope.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.adprovider.adrepository.AdCacheServiceFactory
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget

internal class AdRepositoryReporter(private val adCacheServiceFactory: AdCacheServiceFactory) {

    fun createReport(): SessionScope {
        val cacheStatus = linkedMapOf<String, CacheStats>()
        addCacheStatus(AdTarget.interstitial, cacheStatus)
        addCacheStatus(AdTarget.rewarded, cacheStatus)
        addCacheStatus(AdTarget.phone, cacheStatus)
        addCacheStatus(AdTarget.tablet, cacheStatus)
        addCacheStatus(AdTarget.mrec, cacheStatus)
        addCacheStatus(AdTarget.appOpen, cacheStatus)

        return SessionScope(AdRepositoryReport(cacheStatus))
    }

    private fun addCacheStatus(adTarget: AdTarget, cacheStatus: LinkedHashMap<String, CacheStats>) {
        // A target with no cached ads gives null here and gets no entry, so an empty cache yields
        // an empty map rather than zero counts.
        val ads: Int? = adCacheServiceFactory.getAdsFor(adTarget).size.takeIf { it > 0 }
        if (ads != null) {
            cacheStatus[adTarget.toString()] = CacheStats(ads)
        }
    }
}
