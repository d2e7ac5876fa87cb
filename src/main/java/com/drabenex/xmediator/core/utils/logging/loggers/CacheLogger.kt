/*
 * Keeps the most recent log calls in a bounded queue, stamping each with the current time, and
 * returns them all while emptying the cache. Once capacity is reached, the oldest entries are
 * dropped first.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProviderService
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level

internal class CacheLogger(
    capacity: Int = 50,
    private val timeProvider: TimeProviderService = TimeProvider(),
) {
    val cache = LruList<CachedLog>(capacity)

    /**
     * The contents are copied into a list before clearing, so the caller receives a stable list.
     */
    fun clear(): List<CachedLog> {
        val content = cache.toList()
        cache.clear()
        return content
    }

    fun log(category: Category, level: Level, message: () -> String) {
        // The message lambda is stored without being run, so building the text waits until a
        // reader invokes it.
        cache += CachedLog(timeProvider.now(), category, level, message)
    }
}
