/*
 * Ad-cache settings: an optional report config and a cache configuration per target; a null or
 * missing entry selects the default cache.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.CacheReportConfig

internal data class InstanceCachingConfig(
    val cacheReportConfig: CacheReportConfig?,
    val configurations: Map<AdTarget, CacheConfiguration?>
)
