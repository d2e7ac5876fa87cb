/*
 * Detects back-to-back repeats: a message is a duplicate only when its category and text both
 * equal the last stored one. Only non-duplicates replace the stored message.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import com.drabenex.xmediator.core.utils.logging.Category

internal class LogMessageDeduplicator {
    private var lastMessage: MessageData? = null

    fun isDuplicate(category: Category, message: String): Boolean {
        val message = MessageData(category, message)
        val isDuplicate = message == lastMessage
        if (!isDuplicate) {
            lastMessage = message
        }

        return isDuplicate
    }

    /**
     * After a reset the next message is never reported as a duplicate.
     */
    fun reset() {
        lastMessage = null
    }

    data class MessageData(val category: Category, val message: String)
}
