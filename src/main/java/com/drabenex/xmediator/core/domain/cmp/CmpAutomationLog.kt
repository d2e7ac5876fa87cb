/*
 * Log category for the CMP automation that runs at init.
 */
package com.drabenex.xmediator.core.domain.cmp

import com.drabenex.xmediator.core.utils.logging.Category

internal object CmpAutomationLog {
    val TAG = Category("CMP-AUTOMATION")
}
