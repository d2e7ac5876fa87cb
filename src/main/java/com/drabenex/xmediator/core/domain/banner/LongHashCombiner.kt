package com.drabenex.xmediator.core.domain.banner

/**
 * Folds one Long into a running hash: (currentHash + value's hash) * multiplier.
 */
internal object LongHashCombiner {
    /**
     * Long.hashCode folds both halves, so combine(1L, 0, 31) = 31.
     */
    @JvmStatic
    fun combine(value: Long, currentHash: Int, multiplier: Int): Int = (currentHash + value.hashCode()) * multiplier
}
