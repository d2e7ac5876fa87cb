/*
 * Sends debug and error messages under the SEMAPHORE category and puts the caller's tag and " -> "
 * in front of each message.
 */
package com.drabenex.xmediator.core.domain

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object SemaphoreLogger {

    internal val tag = Category("SEMAPHORE")

    fun logDebug(tag: String, message: () -> String) {
        XMediatorLogger.debug(this.tag) { formatDebugMessage(tag, message) }
    }

    private fun formatDebugMessage(tag: String, message: () -> String): String {
        // For example, tag "load(semaphore)" with message "acquire 42" gives "load(semaphore) ->
        // acquire 42", and an empty tag gives just the message.
        return "${tag.ifEmpty { "" }}${if (tag.isEmpty()) "" else " -> "}${message()}"
    }

    fun logError(tag: String, message: () -> String) {
        XMediatorLogger.error(this.tag) { formatErrorMessage(tag, message) }
    }

    /**
     * Builds the same prefixed text as formatDebugMessage, but for error output.
     */
    private fun formatErrorMessage(tag: String, message: () -> String): String {
        return "${tag.ifEmpty { "" }}${if (tag.isEmpty()) "" else " -> "}${message()}"
    }
}
