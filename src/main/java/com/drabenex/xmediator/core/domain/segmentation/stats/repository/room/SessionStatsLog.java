/*
 * Holds the logging category built from the label "SEG-SESSION-DB" for this database layer.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.repository.room;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class SessionStatsLog {
    public static final String TAG = Category.constructor_impl("SEG-SESSION-DB");
}
