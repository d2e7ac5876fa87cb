/*
 * One row of the aggregated purchase stats query, copied field for field into the domain
 * PurchaseStats when PurchasesRepository builds a report.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseStats

class PurchasesStatsReportEntity(
    val sku: String?,
    val purchaseCount: Int,
    val totalAmount: Double,
    val unconvertedCount: Int
) {
    fun toPurchasesStats(): PurchaseStats =
        PurchaseStats(
            sku = sku,
            purchaseCount = purchaseCount,
            totalAmount = totalAmount,
            unconvertedCount = unconvertedCount,
        )
}
