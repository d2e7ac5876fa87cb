/*
 * Holds the log category shared by the API pacing messages.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.utils.logging.Category

internal object ApiPacingLogCategory {
    val TAG = Category("API-PACING")
}
