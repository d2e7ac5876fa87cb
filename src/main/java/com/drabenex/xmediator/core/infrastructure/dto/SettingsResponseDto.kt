/*
 * Holds the settings response, a set of toggle names plus an optional loggers block, and maps it
 * to Settings. Equality is by value over both fields.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.drabenex.xmediator.core.domain.initialization.settings.Settings
import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration
import com.google.gson.annotations.SerializedName

internal class SettingsResponseDto(
    @SerializedName("toggles") private val toggles: Set<String>,
    @SerializedName("loggers") private val loggers: LoggingConfigDto?,
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SettingsResponseDto) return false

        if (toggles != other.toggles) return false
        if (loggers != other.loggers) return false

        return true
    }

    /**
     * A null loggers gives 0 through Kotlin's nullable hashCode extension, which matches equals
     * treating two null blocks as equal.
     */
    override fun hashCode(): Int {
        var result = toggles.hashCode()
        result = 31 * result + loggers.hashCode()
        return result
    }

    override fun toString(): String {
        return "SettingsResponseDto(toggles=$toggles, loggersConfiguration=$loggers)"
    }

    /**
     * A missing loggers block switches logging to LoggersConfiguration.disabled.
     */
    fun toDomain(): Settings = Settings(
        toggles = toggles,
        loggersConfiguration = loggers?.toDomain() ?: LoggersConfiguration.disabled
    )

}
