/*
 * Holds the single POSTBID category read by waterfallLogging.
 */
package com.drabenex.xmediator.core.domain.waterfall.logging

import com.drabenex.xmediator.core.utils.logging.Category

internal object WaterfallLogCategory {
    val TAG = Category("POSTBID")
}
