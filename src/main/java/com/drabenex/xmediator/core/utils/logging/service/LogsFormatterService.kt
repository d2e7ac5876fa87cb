/*
 * Turns a logger's pattern and one log entry into a line of text; calling init first builds the
 * shared date formatter, so the first format call doesn't pay for it.
 */
package com.drabenex.xmediator.core.utils.logging.service

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Fills a logger's pattern: {date} (UTC, the log's time or now), {level}, {category}, {message}.
 */
internal class LogsFormatterService {
    private val dateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    }

    suspend fun init() {
        dateFormat
    }

    /**
     * SimpleDateFormat is not thread-safe, so calls are serialized. Tokens are replaced in order,
     * with the message last, so braces inside the message stay as written. A null timestamp uses
     * the current time.
     */
    @Synchronized
    fun format(pattern: String, timestamp: Long?, level: Level, category: Category, message: String): String =
        pattern
            .replace("{date}", dateFormat.format(Date(timestamp ?: System.currentTimeMillis())))
            .replace("{level}", level.name)
            .replace("{category}", category.marker)
            .replace("{message}", message)

    companion object {
        // LoggersFactory's verbose configuration uses this message-only pattern.
        const val DEFAULT_PATTERN = "{message}"
    }
}
