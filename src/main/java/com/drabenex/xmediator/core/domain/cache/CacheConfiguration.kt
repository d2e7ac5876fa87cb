package com.drabenex.xmediator.core.domain.cache

/**
 * How many server-bid instances the instance cache of one ad target may keep.
 */
internal data class CacheConfiguration(val sizeLimit: Int)
