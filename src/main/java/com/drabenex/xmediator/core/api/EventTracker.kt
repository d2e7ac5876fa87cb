/*
 * Records purchase events without blocking the caller. Each track call launches a coroutine on the
 * injected scope that hands the event to PurchaseEventRecorder.
 */
package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseEventRecorder
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private val TAG = Category("EVENT-TRACKER")
class EventTracker(
    private val scope: CoroutineScope,
    private val purchaseEventTracker: PurchaseEventRecorder
) {
    private val exceptionHandler = CoroutineExceptionHandler { _, exception ->
        XMediatorLogger.warning(TAG) { "Error tracking event: $exception" }
    }

    fun track(purchaseEvent: PurchaseEvent) {
        // A failure inside the recorder is caught by exceptionHandler and logged as a warning, so
        // it does not reach the caller.
        scope.launch(exceptionHandler) { purchaseEventTracker.track(purchaseEvent) }
    }
}
