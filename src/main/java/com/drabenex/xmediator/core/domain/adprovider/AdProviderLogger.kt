/*
 * Sends debug and info messages under the AD-PROVIDER category and puts the caller's tag and " ->
 * " in front of each message.
 */
package com.drabenex.xmediator.core.domain.adprovider

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal object AdProviderLogger {

    private val tag = Category("AD-PROVIDER")

    fun logDebug(tag: String, message: () -> String) {
        XMediatorLogger.debug(this.tag) { formatDebugMessage(tag, message) }
    }

    fun logInfo(tag: String, message: () -> String) {
        XMediatorLogger.info(this.tag) { formatInfoMessage(tag, message) }
    }

    private fun formatDebugMessage(tag: String, message: () -> String): String {
        // For example, tag "x" with message "load" gives "x -> load", and the empty tag that the
        // providers pass gives just "load".
        return "${tag.ifEmpty { "" }}${if (tag.isEmpty()) "" else " -> "}${message()}"
    }

    private fun formatInfoMessage(tag: String, message: () -> String): String {
        // Builds the same prefixed text as formatDebugMessage, but for info output.
        return "${tag.ifEmpty { "" }}${if (tag.isEmpty()) "" else " -> "}${message()}"
    }
}
