package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities

/**
 * Folds one Int into a running hash: (currentHash + newValue) * multiplier.
 */
internal object IntHashCombiner {
    /**
     * Example: combine(7, 1, 31) = (1 + 7) * 31 = 248; overflow wraps.
     */
    @JvmStatic
    fun combine(newValue: Int, currentHash: Int, multiplier: Int): Int = (currentHash + newValue) * multiplier
}
