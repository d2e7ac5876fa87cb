/*
 * No-op purchase segmentation: reports are always empty, nothing is stored, and tracked purchases
 * are dropped.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class DisabledPurchaseSegmentation : PurchaseSegmentation {

    /**
     * Returns an empty, non-null batch for any range.
     */
    override suspend fun fetchReport(from: Long, to: Long): PurchaseBatch =
        PurchaseBatch(emptyList())

    override suspend fun track(event: PurchaseEvent) {
        // With segmentation toggled off the drop is silent; only when it is on is the lost event
        // logged as an error.
        if (!XMediatorToggles.isPurchasesSegmentationEnabled) return

        XMediatorLogger.error(Category.purchases) { "Service not initialized, purchase not tracked: $event" }
    }

    override suspend fun notifyUnconverted() {
        // no-op
    }

}
