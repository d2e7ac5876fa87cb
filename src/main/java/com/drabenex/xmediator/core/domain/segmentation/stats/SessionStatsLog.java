/*
 * Holds the log category string for segmentation session stats messages.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class SessionStatsLog {
    public static final String LOG_CATEGORY = Category.constructor_impl("SEG-SESSION");
}
