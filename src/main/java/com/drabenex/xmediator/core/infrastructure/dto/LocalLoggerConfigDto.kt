/*
 * Turns a parsed local logger config into a LocalLoggerConfiguration. A missing pattern falls back
 * to the default pattern, and each category's level name is matched against the Level entries.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.LocalLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import com.google.gson.annotations.SerializedName

/**
 * Filled by Gson; read like RemoteLoggerConfigDto, without the server.
 */
internal class LocalLoggerConfigDto {

    @SerializedName("pattern") private val pattern: String? = null
    /**
     * Maps a category tag to a level name.
     */
    @SerializedName("categories") private val categories: Map<String, String> = emptyMap()
    @SerializedName("message_max_length") private val messageMaxLength: Int? = null

    fun toLocalLoggerConfiguration(): LocalLoggerConfiguration {
        // A level value that matches no Level entry name exactly, case included, drops that
        // category rather than failing; the max length is passed on even when null.
        return LocalLoggerConfiguration(
            pattern = pattern ?: LogsFormatterService.DEFAULT_PATTERN,
            categoryLoggerConfiguration = CategoryLoggerConfiguration(
                categories = categories.mapNotNull { (key, value) ->
                    Level.entries.firstOrNull { it.name == value }?.let { Category(key) to it }
                }.toMap()
            ),
            maxMessageLength = messageMaxLength
        )
    }
}
