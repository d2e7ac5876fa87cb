/*
 * The log category for the purchases database.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import com.drabenex.xmediator.core.utils.logging.Category

internal object PurchaseDbLog {
    val LOG_CATEGORY = Category("PURCHASE-DB")
}
