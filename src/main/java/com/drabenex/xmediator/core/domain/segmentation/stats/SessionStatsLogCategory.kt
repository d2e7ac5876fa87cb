/*
 * Exposes SessionStatsLog.LOG_CATEGORY on Category's companion under the name segmentationStats.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.segmentationStats: Category
    get() = SessionStatsLog.LOG_CATEGORY
