package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import com.drabenex.xmediator.core.domain.tracking.AdTracker;
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2;

public interface ImpressionTrackerFactory2 {
	/**
	 * Builds a notifier for one network's load result, reporting through the given tracker.
	 */
	ImpressionNotifier create(
		String networkName,
		LoadResult2 loadResult,
		AdTracker adTracker
	);
}
