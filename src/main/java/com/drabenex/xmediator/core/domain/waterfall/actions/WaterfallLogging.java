/*
 * Holds the logging tag for waterfall code, built once from the text "WATERFALL".
 */
package com.drabenex.xmediator.core.domain.waterfall.actions;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class WaterfallLogging {
  public static final String TAG = Category.constructor_impl("WATERFALL");
}
