/*
 * Defines the CMP-AUTOMATION logging tag, built through Category.constructor_impl.
 */
package com.drabenex.xmediator.core.domain.cmp;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class CmpAutomationLog {
	public static final String TAG = Category.constructor_impl("CMP-AUTOMATION");
}
