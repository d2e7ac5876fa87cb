/*
 * Builds an ImpressionNotifier from a network name, that network's load result and an ad tracker.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import com.drabenex.xmediator.core.domain.tracking.AdTracker;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult;

public interface ImpressionTrackerFactory2 {
	ImpressionNotifier create(
		String networkName,
		InternalLoadResult loadResult,
		AdTracker adTracker
	);
}
