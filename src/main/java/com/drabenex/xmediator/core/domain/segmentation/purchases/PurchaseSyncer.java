/*
 * Suspending flush in Continuation form that completes with Unit.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface PurchaseSyncer {
	Object flush(Continuation<? super Unit> continuation);
}
