/*
 * The log category for the session stats database, separate from the stats category of the same
 * name one package up.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.utils.logging.Category

internal object SessionStatsLog {
    val TAG = Category("SEG-SESSION-DB")
}
