package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * How many waterfalls one ad target may run at the same time.
 */
internal data class ConcurrencyConfig(val limit: Int)
