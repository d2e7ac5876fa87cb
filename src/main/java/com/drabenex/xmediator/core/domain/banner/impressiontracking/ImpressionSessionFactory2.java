package com.drabenex.xmediator.core.domain.banner.impressiontracking;

public interface ImpressionSessionFactory2 {
	/**
	 * Opens a new tracker for each session of the named network.
	 */
	ImpressionTracker createSession(String networkName);
}
