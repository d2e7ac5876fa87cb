/*
 * Holds the single log category used for request-cache messages.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.utils.logging.Category

internal object RequestCacheLogCategory {
    val TAG = Category("REQUEST-CACHE")
}
