/*
 * The log category for the session segmentation stats.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.utils.logging.Category

internal object SessionStatsLog {
    val LOG_CATEGORY = Category("SEG-SESSION")
}
