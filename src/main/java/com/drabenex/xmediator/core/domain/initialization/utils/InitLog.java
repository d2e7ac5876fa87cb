/*
 * Defines the INIT logging tag, built through Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.initialization.utils;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class InitLog {
    public static final String TAG = Category.constructor_impl("INIT");
}
