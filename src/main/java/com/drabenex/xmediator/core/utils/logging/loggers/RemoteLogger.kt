/*
 * Filters log entries by configuration, trims and formats them, and forwards them to a
 * PapertrailLogger. Each step runs in a coroutine launched on this logger's own IO scope. init
 * launches formatter setup without waiting for it, so an early log call can format before that
 * setup finishes. Each accepted entry gets its own coroutine, and those can run in parallel, so
 * lines may reach the channel out of call order.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class RemoteLogger(
    private val config: RemoteLoggerConfiguration,
    private val logsFormatterService: LogsFormatterService,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
    private val papertrailLogger: PapertrailLogger? = buildHttpLogger(config),
) : Logger {
    /**
     * Failures in formatter setup or formatting are swallowed, so one failing entry does not
     * cancel the others or crash the caller.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {
        // Entries are filtered before launching, so rejected ones never start a coroutine.
        if (config.allows(category, level)) {
            coroutineScope.launch(exceptionHandler) {
                val shortMessage = config.maxMessageLength?.let {
                    // The message keeps its first maxMessageLength characters, so a limit of 10
                    // cuts a 25-character message to 10. With no limit, it is kept whole.
                    message.take(it.toInt())
                } ?: message
                val formattedMessage = logsFormatterService.format(
                    config.pattern,
                    timestamp,
                    level,
                    category,
                    shortMessage
                )
                // With no HTTP logger, which happens when the URL is invalid, the entry is
                // formatted and then dropped.
                papertrailLogger?.log(formattedMessage)
            }
        }
    }
}
