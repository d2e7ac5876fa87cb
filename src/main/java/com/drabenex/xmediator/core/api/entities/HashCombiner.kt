package com.drabenex.xmediator.core.api.entities

/**
 * Folds one value into a running hash: (currentHash + value's hash) * multiplier.
 */
internal object HashCombiner {
    /**
     * A null value counts as 0, e.g. combine(null, 5, 31) = 155; overflow wraps.
     */
    fun combine(value: Any?, currentHash: Int, multiplier: Int): Int =
        (currentHash + (value?.hashCode() ?: 0)) * multiplier
}
