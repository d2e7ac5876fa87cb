/*
 * Writes allowed messages to Android's Logcat. Each call checks the category rules at once, then
 * launches a coroutine on the IO pool. That coroutine truncates the message to the configured
 * length, formats it with the pattern, and logs it at the matching priority under a tag built from
 * the category marker. init launches the formatter's setup in the same scope and returns without
 * waiting for it to finish.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import android.util.Log
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.Logger
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

internal class LocalLogger(
    private val config: LocalLoggerConfiguration,
    private val logsFormatterService: LogsFormatterService,
    private val coroutineScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
) : Logger {
    /**
     * Ignores any exception thrown inside launched jobs, so a failing format or log call does not
     * surface. The scope's SupervisorJob keeps one failed job from cancelling the others.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, _ -> }

    override suspend fun init() {
        coroutineScope.launch(exceptionHandler) {
            logsFormatterService.init()
        }
    }

    override fun log(timestamp: Long?, category: Category, level: Level, message: String) {
        // Filtering runs before launching, so rejected messages never start a coroutine.
        if (config.allows(category, level)) {
            coroutineScope.launch(exceptionHandler) {
                // Example: with a cap of 5, "connected" becomes "conne"; a null cap keeps the full
                // text.
                val limitedMessage = config.maxMessageLength?.let { message.take(it) } ?: message
                val encodedMessage = logsFormatterService.format(config.pattern, timestamp, level, category, limitedMessage)
                when (level) {
                    Level.DEBUG -> Log.d("[XMed:${category.marker}]", encodedMessage)
                    Level.INFO -> Log.i("[XMed:${category.marker}]", encodedMessage)
                    Level.WARN -> Log.w("[XMed:${category.marker}]", encodedMessage)
                    Level.ERROR -> Log.e("[XMed:${category.marker}]", encodedMessage)
                    // NONE only arrives here if the category rules let it through, and it prints
                    // nothing.
                    Level.NONE -> {}
                }
            }
        }
    }
}
