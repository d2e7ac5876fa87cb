/*
 * Declares one coroutine-style operation that saves a purchase stats report built from a request.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository;

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseContinuation;

public interface PurchasesRepository {
    Object saveStatsReport(PurchaseReportRequest purchaseReportRequest, PurchaseContinuation purchaseContinuation);
}
