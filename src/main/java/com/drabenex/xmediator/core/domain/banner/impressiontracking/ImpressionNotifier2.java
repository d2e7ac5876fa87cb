/*
 * Single-method contract that passes one ImpressionData value to its implementation.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import com.drabenex.xmediator.core.api.entities.ImpressionData;

public interface ImpressionNotifier2 {
	void notifyImpression(ImpressionData e);
}
