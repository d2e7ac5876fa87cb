package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.drabenex.xmediator.core.utils.logging.loggers.LocalLogger
import com.drabenex.xmediator.core.utils.logging.loggers.RemoteLogger

/**
 * Builds the loggers of a configuration: Logcat from its local part, the remote logger from its
 * remote part. Without a local part, test and verbose modes still log every category to Logcat.
 */
internal class LoggersFactory {
    fun create(test: Boolean, verbose: Boolean, config: LoggersConfiguration): List<Logger> {
        // A configured local part wins over test or verbose mode, and neither mode adds a remote
        // logger.
        val local = config.local ?: if (test || verbose) verboseConfiguration else null
        // Each logger gets its own formatter. With neither part this list is empty, and
        // DefaultLoggerService then skips every log.
        return listOfNotNull(
            local?.let { LocalLogger(it, LogsFormatterService()) },
            config.remote?.let { RemoteLogger(it, LogsFormatterService()) },
        )
    }

    /**
     * A getter, so each use builds a new configuration; anyCategory at DEBUG lets every category
     * through.
     */
    private val verboseConfiguration
        get() = LocalLoggerConfiguration(
            pattern = LogsFormatterService.DEFAULT_PATTERN,
            categoryLoggerConfiguration = CategoryLoggerConfiguration(
                mapOf(CategoryLoggerConfiguration.anyCategory to Level.DEBUG)
            ),
            maxMessageLength = null,
        )
}
