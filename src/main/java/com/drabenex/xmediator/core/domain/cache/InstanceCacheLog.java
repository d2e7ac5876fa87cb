/*
 * Defines the INSTANCE-CACHE logging tag, built through Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.cache;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class InstanceCacheLog {
	public static final String TAG = Category.constructor_impl("INSTANCE-CACHE");
}
