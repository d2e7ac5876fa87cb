/*
 * Records purchase statistics between the from and to values, using the supplied
 * PurchaseStatsLoader.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases;

import com.drabenex.xmediator.core.domain.segmentation.stats.SegmentationStats;

public interface PurchaseStatsRecorder {
	Object record(long from, long to, SegmentationStats.PurchaseStats.PurchaseStatsLoader purchaseStatsLoader);
}
