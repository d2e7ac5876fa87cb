/*
 * Holds the API-COMPRESSION logging category as a String from Category.constructor_impl.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class ApiCompressionLogCategory {
    public static final String TAG = Category.constructor_impl("API-COMPRESSION");
}
