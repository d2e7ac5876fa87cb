/*
 * Records one purchase event; PurchaseSegmentation extends this interface.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.PurchaseEvent

interface PurchaseEventRecorder {
    suspend fun track(event: PurchaseEvent)
}
