package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.loggers.CacheLogger

/**
 * Keeps the logs written before the logger is started, so they can be replayed once it is.
 */
internal class NotInitializedLoggerService(
    val cacheLogger: CacheLogger = CacheLogger(),
) : LoggerService {
    /**
     * Nothing to start; this service only caches.
     */
    override suspend fun init() = Unit

    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) {
        // The passed timestamp is not handed on; only category, level and the lambda reach the
        // cache.
        cacheLogger.log(category, level, message)
    }

    override fun clear() {
        cacheLogger.clear()
    }
}
