/*
 * Holds the log category string used for purchase database messages.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class PurchaseDbLog {
    public static final String LOG_CATEGORY = Category.constructor_impl("PURCHASE-DB");
}
