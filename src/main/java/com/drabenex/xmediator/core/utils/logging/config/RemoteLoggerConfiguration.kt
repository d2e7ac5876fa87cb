/*
 * Settings for sending logs to a server: endpoint and token, pattern, and optional length cap.
 * Category filtering is delegated the same way as in the local settings.
 */
package com.drabenex.xmediator.core.utils.logging.config

internal class RemoteLoggerConfiguration(
    val server: ServerConfiguration,
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?
) :
    LoggerConfiguration by categoryLoggerConfiguration {
    val isValidUrl: Boolean get() = server.isValidUrl
}
