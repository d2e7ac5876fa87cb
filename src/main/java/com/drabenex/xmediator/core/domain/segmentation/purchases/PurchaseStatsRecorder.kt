package com.drabenex.xmediator.core.domain.segmentation.purchases

interface PurchaseStatsRecorder {
    /**
     * The purchases dated from..to (epoch millis), grouped by sku; null when they cannot be read.
     */
    suspend fun fetchReport(from: Long, to: Long): PurchaseBatch?
}
