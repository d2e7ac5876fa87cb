/*
 * Resets impression tracking, registers a callback that receives an ImpressionResult, and offers
 * an onStop hook that does nothing by default.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface ImpressionCallbacks {
	void reset();

	void setResultCallback(Function1<? super ImpressionResult, Unit> onResult);

	default void onStop() {
	}
}
