/*
 * Log category for the app-facing CMP calls made through CMPProviderService.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.Category

internal object CmpServiceLog {
    val TAG = Category("CMP-SERVICE")
}
