/*
 * Provides a CacheStatusProvider that never builds a report and returns null for every phase.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CachesState

internal object NoOpCacheStatusReporter: CacheStatusProvider {
    override fun createCacheReport(phase: String): CachesState? = null
}
