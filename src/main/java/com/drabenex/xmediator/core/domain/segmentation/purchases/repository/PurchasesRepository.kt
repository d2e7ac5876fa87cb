package com.drabenex.xmediator.core.domain.segmentation.purchases.repository

internal interface PurchasesRepository {
    /**
     * Sends the purchase report; the USD amount of the purchase, or null when it is not known.
     */
    suspend fun saveStatsReport(purchaseReportRequest: PurchaseReportRequest): Double?
}
