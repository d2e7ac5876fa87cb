/*
 * Holds the log category under which instance cache messages are written.
 */
package com.drabenex.xmediator.core.domain.cache

import com.drabenex.xmediator.core.utils.logging.Category

internal object InstanceCacheLog {
    val TAG = Category("INSTANCE-CACHE")
}
