/*
 * Holds the log category for API request compression messages.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.logging.Category

internal object ApiCompressionLogCategory {
    val TAG = Category("API-COMPRESSION")
}
