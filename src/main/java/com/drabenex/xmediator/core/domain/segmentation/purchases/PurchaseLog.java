/*
 * Defines the PURCHASE logging tag, built through Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class PurchaseLog {
	public static final String TAG = Category.constructor_impl("PURCHASE");
}
