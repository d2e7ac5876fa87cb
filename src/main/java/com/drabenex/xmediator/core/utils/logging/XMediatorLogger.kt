/*
 * Routes log calls through one swappable LoggerService. Before any start call, entries go to a
 * caching service. The first of startWith or startWithInitFailed wins: it either replays the cache
 * into a configured service or discards the cache behind a disabled one. The level methods pass no
 * timestamp and hand the message lambda through unevaluated.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.service.DefaultLoggerService
import com.drabenex.xmediator.core.utils.logging.service.DisabledLoggerService
import com.drabenex.xmediator.core.utils.logging.service.LoggerService
import com.drabenex.xmediator.core.utils.logging.service.NotInitializedLoggerService

import java.util.concurrent.atomic.AtomicBoolean

object XMediatorLogger {

    private val notInitializedService = NotInitializedLoggerService()
    private var loggerService: LoggerService = notInitializedService
    /**
     * Set by the first start call, after which later calls to either start method do nothing.
     */
    private val initialized = AtomicBoolean(false)

    internal fun startWithInitFailed() {
        if (initialized.compareAndSet(false, true)) {
            loggerService = DisabledLoggerService()
            notInitializedService.clear()
        }
    }

    internal suspend fun startWith(
        test: Boolean,
        verbose: Boolean,
        config: LoggersConfiguration,
    ) {
        if (initialized.compareAndSet(false, true)) {
            // The service is assigned before init and replay, so entries logged meanwhile reach it
            // directly and can land ahead of the replayed older ones.
            loggerService = DefaultLoggerService(test, verbose, config)
            loggerService.init()
            // Replay the logs cached before initialization
            notInitializedService.cacheLogger.cache.forEach { log ->
                loggerService.log(log.timestamp, log.category, log.level, log.message)
            }
            // Drops the cached entries once they have been replayed, so they are not kept.
            notInitializedService.clear()
        }
    }

    /**
     * Clears the current service, then puts the caching service back in front.
     */
    internal fun clear() {
        loggerService.clear()
        loggerService = notInitializedService
    }

    fun debug(
        category: Category = Category.Default,
        message: () -> String,
    ) {
        // Live entries carry a null timestamp; the replay in startWith passes each cached entry's
        // own timestamp instead.
        loggerService.log(null, category, Level.DEBUG, message)
    }

    fun info(
        category: Category = Category.Default,
        message: () -> String,
    ) {
        loggerService.log(null, category, Level.INFO, message)
    }

    fun warning(
        category: Category = Category.Default,
        message: () -> String,
    ) {
        loggerService.log(null, category, Level.WARN, message)
    }

    fun error(
        category: Category = Category.Default,
        message: () -> String,
    ) {
        loggerService.log(null, category, Level.ERROR, message)
    }
}
