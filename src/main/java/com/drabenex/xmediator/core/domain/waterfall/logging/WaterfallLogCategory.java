/*
 * Holds the POSTBID logging category as a String built by Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.waterfall.logging;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class WaterfallLogCategory {
    public static final String TAG = Category.constructor_impl("POSTBID");
}
