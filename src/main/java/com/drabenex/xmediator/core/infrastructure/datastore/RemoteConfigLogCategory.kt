package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

/**
 * Log category tag for remote config messages.
 */
internal object RemoteConfigLogCategory {
    val TAG = Category("REMOTE-CONFIG")
}
