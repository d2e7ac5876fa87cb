/*
 * Holds the REQUEST-CACHE logging category as a String from Category.constructor_impl.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class RequestCacheLogCategory {
    public static final String TAG = Category.constructor_impl("REQUEST-CACHE");
}
