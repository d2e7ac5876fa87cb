/*
 * Records purchases locally, forwards them to PurchaseNotifier, and retries those whose USD amount
 * was never filled in. track stores a purchase before notifying it, and notifyUnconverted runs the
 * repository's purchases lacking an amount through the same notifier. fetchReport only logs and
 * passes the range on to the repository.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.PurchaseEvent
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.initialization.InitConfiguration
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room.PurchasesRepository
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.UUID

internal class PurchaseTracker(
    private val purchaseRepository: PurchasesRepository,
    private val purchaseNotifierService: PurchaseNotifier,
    private val sessionManager: InitConfiguration,
    uuidGenerator: UuidGenerator,
    timeProvider: TimeProvider,
) : PurchaseSegmentation {

    override suspend fun fetchReport(
        from: Long,
        to: Long,
    ): PurchaseBatch? {
        XMediatorLogger.info(Category.purchases) { "Getting report from $from to $to" }
        return purchaseRepository.getReport(from, to)
    }

    override suspend fun track(event: PurchaseEvent) {
        XMediatorLogger.info(Category.purchases) { "Tracking purchase: $event" }
        // Each purchase gets a fresh random UUID and the current wall-clock time in milliseconds,
        // tied to the session active when it is tracked.
        val purchase = ReportedPurchase(
            id = UUID.randomUUID().toString(),
            sessionId = sessionManager.session.id,
            date = System.currentTimeMillis(),
            amount = event.amount,
            currency = event.currency,
            sku = event.sku,
            name = event.name,
        )
        // Saving first keeps the purchase even when notification is disabled or yields no amount,
        // so notifyUnconverted can pick it up later.
        purchaseRepository.addPurchase(purchase)
        purchaseNotifierService.notify(purchase)
    }

    override suspend fun notifyUnconverted() {
        if (!XMediatorToggles.isPurchasesNotifyUnconvertedEnabled) {
            XMediatorLogger.debug(Category.purchases) {
                "Unconverted purchases notification is disabled"
            }
            return
        }
        // Purchases are notified one after another, each call suspending until done. A purchase
        // that again gets no amount is left for the next run.
        purchaseRepository.getPurchasesWithoutUsdAmount().forEach { purchase ->
            XMediatorLogger.info(Category.purchases) {
                "Notifying previously unnotified purchase: $purchase"
            }
            purchaseNotifierService.notify(purchase)
        }
    }

}
