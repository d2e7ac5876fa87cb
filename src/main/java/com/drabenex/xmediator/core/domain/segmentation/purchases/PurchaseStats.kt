package com.drabenex.xmediator.core.domain.segmentation.purchases

/**
 * Purchases of one sku in a timeframe; totalAmount sums the USD amounts known so far.
 */
class PurchaseStats(
    val sku: String?,
    val purchaseCount: Int,
    val totalAmount: Double,
    val unconvertedCount: Int,
)
