/*
 * Settings for device-side logging: an output pattern and an optional cap on message length. The
 * allow checks are delegated to the category rules.
 */
package com.drabenex.xmediator.core.utils.logging.config

internal class LocalLoggerConfiguration(
    val pattern: String,
    private val categoryLoggerConfiguration: CategoryLoggerConfiguration,
    val maxMessageLength: Int?
) :
    LoggerConfiguration by categoryLoggerConfiguration
