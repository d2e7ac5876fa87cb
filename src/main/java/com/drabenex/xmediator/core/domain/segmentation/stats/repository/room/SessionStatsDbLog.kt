/*
 * Exposes this package's SessionStatsLog.TAG, the database category, on Category's companion under
 * the name sessionStats.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.sessionStats: Category
    get() = SessionStatsLog.TAG
