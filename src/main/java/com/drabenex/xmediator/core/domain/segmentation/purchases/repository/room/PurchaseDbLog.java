package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

import com.drabenex.xmediator.core.utils.logging.Category;

public final class PurchaseDbLog {
    /**
     * The category tag for database-related purchase logs.
     */
    public static final Category LOG_CATEGORY = new Category("PURCHASE-DB");
}
