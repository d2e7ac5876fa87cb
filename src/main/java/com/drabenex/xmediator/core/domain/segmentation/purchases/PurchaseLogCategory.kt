/*
 * Exposes PurchaseLog.TAG on Category's companion under the name purchases.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.purchases: Category
    get() = PurchaseLog.TAG
