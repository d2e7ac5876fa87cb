/*
 * The log category for purchase segmentation messages.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.utils.logging.Category

internal object PurchaseLog {
    val TAG = Category("PURCHASE")
}
