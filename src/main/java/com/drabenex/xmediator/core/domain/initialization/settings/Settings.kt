/*
 * Settings mapped from the server response: enabled toggle names and logger configuration.
 */
package com.drabenex.xmediator.core.domain.initialization.settings

import com.drabenex.xmediator.core.utils.logging.config.LoggersConfiguration

internal data class Settings(
    val toggles: Set<String>,
    val loggersConfiguration: LoggersConfiguration
)
