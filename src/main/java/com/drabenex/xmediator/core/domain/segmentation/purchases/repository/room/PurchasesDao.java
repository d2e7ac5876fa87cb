/*
 * Declares the purchase table operations: insert a row, list rows still lacking a USD amount, set
 * a row's USD amount by id, and report per-sku stats for a date range.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room;

public interface PurchasesDao {
    Object getPurchaseStats(long fromDate, long toDate, GetReportContinuation getReportContinuation);

    Object insertPurchase(PurchaseEntity purchaseEntity, AddPurchaseContinuation addPurchaseContinuation);

    Object getUnconvertedPurchases(GetPurchasesWithoutUsdAmountContinuation getPurchasesWithoutUsdAmountContinuation);

    Object updatePurchaseAmountUsd(String transactionId, double amountUsd, UpdatePurchaseUsdAmountContinuation updatePurchaseUsdAmountContinuation);
}
