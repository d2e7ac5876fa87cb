/*
 * Bundles the optional remote and local logger settings, where a null side leaves that logger
 * without settings.
 */
package com.drabenex.xmediator.core.utils.logging.config

internal class LoggersConfiguration(
    val remote: RemoteLoggerConfiguration?,
    val local: LocalLoggerConfiguration?
) {
    companion object {
        private fun createDisabled(): LoggersConfiguration = LoggersConfiguration(null, null)
        /**
         * Shared instance with both sides null, built on first access.
         */
        val disabled: LoggersConfiguration by lazy { createDisabled() }
    }
}
