/*
 * Wraps a named ConcurrentSkipListSet so entries stay in their natural ordering, allowing removal
 * from the first end for reuse and from the last end for trimming. Elements must be Comparable, or
 * insertion throws ClassCastException, and elements that compare equal are kept only once.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.domain.waterfall.entities.result.CachedAd
import java.util.concurrent.ConcurrentSkipListSet

internal class SortedCache<T> constructor(val name: String) {
    val items = ConcurrentSkipListSet<T>()

    fun add(item: CachedAd): Boolean {
        return this.items.add(item as T)
    }

    fun size(): Int {
        return this.items.size
    }

    fun addAll(value: List<T>): Boolean {
        return this.items.addAll(value)
    }

    fun poll(): T? {
        return this.items.pollFirst()
    }

    // Removes items from the end of the ordering until at most the given size remains.
    fun removeExcess(size: Int): MutableList<T> {
        val toDiscard = mutableListOf<T>()
        val cache: SortedCache<T> = this
        // Example: a size of 2 with 4 items removes the two greatest, the largest first.
        while (cache.size() > size) {
            val item = cache.items.pollLast()
            if (item != null) {
                toDiscard.add(item)
            }
        }
        return toDiscard
    }
}
