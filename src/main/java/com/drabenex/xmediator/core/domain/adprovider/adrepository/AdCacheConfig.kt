/*
 * Holds an ad cache service together with the ad target it is configured for.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget

internal class AdCacheConfig(
    val adCacheService: AdCacheService,
    val adCacheType: AdTarget
)
