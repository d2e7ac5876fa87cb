/*
 * Holds the log category tagged HOST-SWITCH for host switch messages.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.utils.logging.Category

internal object HostSwitchLogCategory {
    val TAG = Category("HOST-SWITCH")
}
