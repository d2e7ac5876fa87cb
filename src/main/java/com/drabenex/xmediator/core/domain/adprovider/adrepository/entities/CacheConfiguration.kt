package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * How many ads the repository keeps ready for one ad target: it fills up to minCacheSize and the
 * cache holds at most maxCacheSize.
 */
internal data class CacheConfiguration(
    val minCacheSize: Int,
    val maxCacheSize: Int,
)
