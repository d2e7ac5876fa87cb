/*
 * Sends debug and info lines to XMediatorLogger under the AD-REPO category, and builds each line
 * only inside the lambda handed to the logger.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.utils

import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

object AdRepositoryLogger {

    private val TAG = Category("AD-REPO")

    fun logDebug(tag: String, message: () -> String) = XMediatorLogger.debug(TAG) {
        formatDebugMessage(tag, message)
    }

    fun formatDebugMessage(tag: String, message: () -> String): String {
        // An empty tag drops the prefix. Tag "Ad" with message "x" gives "Ad -> x", while an empty
        // tag gives just "x".
        val prefix = if (tag.isEmpty()) "" else "$tag -> "
        return "$prefix${message()}"
    }

    fun logInfo(tag: String, message: () -> String) = XMediatorLogger.info(TAG) {
        formatInfoMessage(tag, message)
    }

    fun formatInfoMessage(tag: String, message: () -> String): String {
        val prefix = if (tag.isEmpty()) "" else "$tag -> "
        return "$prefix${message()}"
    }
}
