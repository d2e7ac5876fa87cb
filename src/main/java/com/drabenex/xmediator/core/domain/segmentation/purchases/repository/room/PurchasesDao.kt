/*
 * Purchases are inserted and read back as stats for a date range. Those without a USD amount are
 * listed so the amount can later be set by transaction id.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

/**
 * The purchases table; PurchasesDaoImpl implements it.
 */
interface PurchasesDao {
    suspend fun getPurchaseStats(fromDate: Long, toDate: Long): List<PurchasesStatsReportEntity>

    suspend fun insertPurchase(purchaseEntity: PurchaseEntity)

    suspend fun getUnconvertedPurchases(): List<PurchaseEntity>

    suspend fun updatePurchaseAmountUsd(transactionId: String, amountUsd: Double)
}
