package com.drabenex.xmediator.core.domain.segmentation.purchases

/**
 * Purchase segmentation: PurchaseTracker when it is enabled, DisabledPurchaseSegmentation when not.
 */
interface PurchaseSegmentation : PurchaseEventRecorder, PurchaseStatsRecorder, PurchaseSyncer
