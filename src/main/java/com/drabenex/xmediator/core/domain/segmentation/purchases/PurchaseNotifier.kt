/*
 * Sends one stored purchase to the stats repository and writes the USD amount it returns back to
 * the local purchase store. Two repository types share the simple name PurchasesRepository, so one
 * is imported under an alias.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchasesRepository as PurchaseNotifierRepository
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseNotifier(
    private val purchaseRepository: PurchasesRepository,
    private val purchaseNotifierRepository: PurchaseNotifierRepository,
    private val purchaseRequestBuilder: PurchaseReportFactory,
) {

    suspend fun notify(purchase: ReportedPurchase) {
        // The toggle is checked on every call; when it is off, no report is built or sent.
        if (XMediatorToggles.isPurchasesNotificationEnabled) {
            XMediatorLogger.info(Category.purchases) { "Notifying purchase: $purchase" }
        } else {
            XMediatorLogger.info(Category.purchases) {
                "Purchase notification is disabled. Skipping purchase: $purchase"
            }
            return
        }

        val purchaseRequest = purchaseRequestBuilder.buildReport(purchase)
        // A null amount ends the call with no update, so the stored purchase keeps no USD amount.
        val usdAmount = purchaseNotifierRepository.saveStatsReport(purchaseRequest) ?: return
        purchaseRepository.updatePurchaseUsdAmount(purchase.id, usdAmount)
    }

}
