/*
 * Holds the single WATERFALL category behind Category.waterfall.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.logging.Category

internal object WaterfallLogging {
    val TAG = Category("WATERFALL")
}
