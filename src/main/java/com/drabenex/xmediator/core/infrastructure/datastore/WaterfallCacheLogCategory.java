/*
 * Holds the WATERFALL-CACHE logging category as a Category object rather than a String.
 */
package com.drabenex.xmediator.core.infrastructure.datastore;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class WaterfallCacheLogCategory {
    public static final Category TAG = new Category("WATERFALL-CACHE");
}
