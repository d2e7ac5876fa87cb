/*
 * Reads the remote logger settings and converts them into a RemoteLoggerConfiguration. The pattern
 * falls back to LogsFormatterService.DEFAULT_PATTERN when absent, and category names are mapped to
 * logging levels.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.Level
import com.drabenex.xmediator.core.utils.logging.config.CategoryLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration
import com.drabenex.xmediator.core.utils.logging.service.LogsFormatterService
import com.google.gson.annotations.SerializedName

internal class RemoteLoggerConfigDto {

    /**
     * Must be filled from the payload before conversion, since reading it uninitialized throws
     * UninitializedPropertyAccessException.
     */
    @SerializedName("server") private lateinit var server: ServerConfigDto
    @SerializedName("pattern") private val pattern: String? = null
    @SerializedName("categories") private val categories: Map<String, String> = emptyMap()
    @SerializedName("message_max_length") private val messageMaxLength: Int? = null

    /**
     * Level names must equal a Level entry name exactly and case-sensitively, so a value in a
     * different case drops its category; a null message_max_length stays null.
     */
    fun toRemoteLoggerConfiguration(): RemoteLoggerConfiguration {
        return RemoteLoggerConfiguration(
            server = server.toDomain(),
            pattern = pattern ?: LogsFormatterService.DEFAULT_PATTERN,
            categoryLoggerConfiguration = CategoryLoggerConfiguration(
                // categories with an unknown level name are skipped
                categories = categories.mapNotNull { (key, value) ->
                    Level.entries.firstOrNull { it.name == value }?.let { Category(key) to it }
                }.toMap()
            ),
            maxMessageLength = messageMaxLength
        )
    }
}
