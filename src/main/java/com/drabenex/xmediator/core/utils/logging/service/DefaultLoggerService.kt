/*
 * Sends each log call to the loggers built once from the test and verbose flags and the
 * configuration, after checking whether the text repeats. The message lambda is evaluated only
 * when at least one logger exists, so its cost is avoided otherwise. The deduplicator is shared
 * across threads and guarded by its own lock, and clear resets it.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LogMessageDeduplicator

/**
 * Writes each log to the loggers that the configuration enables, skipping a message that repeats
 * the one just written.
 */
internal class DefaultLoggerService(
    test: Boolean,
    verbose: Boolean,
    config: LoggersConfiguration,
    loggersFactory: LoggersFactory = LoggersFactory(),
) : LoggerService {
    private val loggers: List<Logger> = loggersFactory.create(test, verbose, config)
    private val deduplicator = LogMessageDeduplicator()

    override suspend fun init() {
        loggers.forEach { it.init() }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: () -> String) {
        // With no loggers, the message lambda is never run and the deduplicator is left untouched.
        if (loggers.isEmpty()) return
        val text = message()
        // The lock makes each duplicate check atomic with respect to other log calls and to clear.
        // Only category and text take part in the check; level and timestamp do not.
        val isDuplicate = synchronized(deduplicator) { deduplicator.isDuplicate(category, text) }
        if (isDuplicate) return
        loggers.forEach { it.log(timestamp, category, level, text) }
    }

    override fun clear() {
        synchronized(deduplicator) { deduplicator.reset() }
    }
}
