package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CachesState

/**
 * Reports what the caches hold, for the "cache" field of a waterfall request.
 */
internal interface CacheStatusProvider {

    /**
     * The result is nullable; callers must handle a missing report.
     */
    fun createCacheReport(phase: String): CachesState?
}
