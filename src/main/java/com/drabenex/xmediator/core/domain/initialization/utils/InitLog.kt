/*
 * The log category shared by initialization messages.
 */
package com.drabenex.xmediator.core.domain.initialization.utils

import com.drabenex.xmediator.core.utils.logging.Category

internal object InitLog {
    val TAG = Category("INIT")
}
