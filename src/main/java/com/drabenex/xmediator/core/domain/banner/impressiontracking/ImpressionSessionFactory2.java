package com.drabenex.xmediator.core.domain.banner.impressiontracking;

import com.drabenex.xmediator.core.domain.banner.BannerViewport;
import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration;

public interface ImpressionSessionFactory2 {
	/**
	 * Opens a new viewability session for each show of a banner.
	 */
	ImpressionCallbacks createSession(String uuid, BannerViewport viewable, ViewabilityConfiguration config);
}
