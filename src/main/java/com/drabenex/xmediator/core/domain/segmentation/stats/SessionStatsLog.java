package com.drabenex.xmediator.core.domain.segmentation.stats;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class SessionStatsLog {
    /**
     * The category tag used when logging session statistics.
     */
    public static final Category LOG_CATEGORY = new Category("SEG-SESSION");
}
