/*
 * Pairs one timeframe's session report with its purchase batch, as stored in SegmentationStats.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseBatch

class SegmentStatsEntry(val session: SessionStatsReport, val purchases: PurchaseBatch)
