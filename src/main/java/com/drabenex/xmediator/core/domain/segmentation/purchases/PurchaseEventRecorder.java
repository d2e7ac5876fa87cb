/*
 * Suspending call in Continuation form that records one PurchaseEvent and completes with Unit.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases;

import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PurchaseEventRecorder {
	Object recordPurchase(PurchaseEvent purchaseEvent, Continuation<? super Unit> continuation);
}
