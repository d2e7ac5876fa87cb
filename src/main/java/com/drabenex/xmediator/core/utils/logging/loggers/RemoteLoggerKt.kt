/*
 * Builds the Papertrail sender from the configured endpoint and token, or returns null when the
 * configuration reports an invalid URL.
 */
@file:JvmName("RemoteLoggerKt")

package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.config.RemoteLoggerConfiguration

internal fun buildHttpLogger(configuration: RemoteLoggerConfiguration): PapertrailLogger? =
    if (configuration.isValidUrl) {
        PapertrailLogger(
            configuration.server.endpoint,
            configuration.server.token
        )
    } else null
