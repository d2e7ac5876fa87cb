/*
 * Stores reported purchases through the DAO and reads them back for USD conversion and reporting.
 * A purchase is inserted first with no USD amount, then updatePurchaseUsdAmount fills it in for an
 * id taken from getPurchasesWithoutUsdAmount, and getReport turns aggregated stats rows into a
 * PurchaseBatch. Every method catches any exception, logs it under the same category, and falls
 * back to nothing, an empty list or null, so no DAO failure reaches the caller.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.room

import com.drabenex.xmediator.core.domain.segmentation.purchases.PurchaseBatch
import com.drabenex.xmediator.core.domain.segmentation.purchases.ReportedPurchase
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

class PurchasesRepository(
    private val purchasesDao: PurchasesDao
) {

    /**
     * Callers cannot tell whether the insert succeeded, since a failure is only logged.
     */
    suspend fun addPurchase(purchase: ReportedPurchase) {
        try {
            XMediatorLogger.info(PurchaseDbLog.LOG_CATEGORY) { addingPurchaseMessage(purchase) }

            // Each field is copied unchanged from the purchase, and only usdAmount is left null.
            purchasesDao.insertPurchase(
                PurchaseEntity(
                    id = purchase.id,
                    sessionId = purchase.sessionId,
                    date = purchase.date,
                    amount = purchase.amount,
                    currency = purchase.currency,
                    usdAmount = null, // Initially, we don't have the translated USD amount.
                    sku = purchase.sku,
                    name = purchase.name,
                )
            )
        } catch (e: Exception) {
            XMediatorLogger.error(PurchaseDbLog.LOG_CATEGORY) { addPurchaseErrorMessage(e) }
        }
    }

    /**
     * Writes the converted amount for the given id, and a failure leaves the row unconverted, so
     * it can be returned again by getPurchasesWithoutUsdAmount.
     */
    suspend fun updatePurchaseUsdAmount(id: String, amountUsd: Double) {
        try {
            XMediatorLogger.info(PurchaseDbLog.LOG_CATEGORY) { updatingPurchaseMessage(id, amountUsd) }

            purchasesDao.updatePurchaseAmountUsd(id, amountUsd)
        } catch (e: Exception) {
            XMediatorLogger.error(PurchaseDbLog.LOG_CATEGORY) { updatePurchaseErrorMessage(id, e) }
        }
    }

    /**
     * Maps the DAO's unconverted rows back to ReportedPurchase without usdAmount. A failure
     * returns an empty list, which looks the same as having no pending purchases.
     */
    suspend fun getPurchasesWithoutUsdAmount(): List<ReportedPurchase> {
        return try {
            XMediatorLogger.debug(PurchaseDbLog.LOG_CATEGORY) { gettingPurchasesWithoutUsdMessage() }

            purchasesDao.getUnconvertedPurchases().map {
                ReportedPurchase(
                    id = it.id,
                    date = it.date,
                    sessionId = it.sessionId,
                    amount = it.amount,
                    currency = it.currency,
                    sku = it.sku,
                    name = it.name,
                )
            }
        } catch (e: Exception) {
            XMediatorLogger.error(PurchaseDbLog.LOG_CATEGORY) { purchasesWithoutUsdErrorMessage(e) }
            emptyList()
        }
    }

    /**
     * from and to go to the DAO unchanged. A range with no rows yields a batch with an empty list,
     * while null means the query itself failed.
     */
    suspend fun getReport(from: Long, to: Long): PurchaseBatch? {
        return try {
            XMediatorLogger.debug(PurchaseDbLog.LOG_CATEGORY) { gettingReportMessage(from, to) }

            PurchaseBatch(
                purchases = purchasesDao.getPurchaseStats(from, to).map { it.toPurchasesStats() },
            )
        } catch (e: Exception) {
            XMediatorLogger.error(PurchaseDbLog.LOG_CATEGORY) { reportErrorMessage(e) }
            null
        }
    }

    /**
     * Builders for log text, passed to the logger as lambdas rather than as built strings.
     */
    companion object {
        private fun gettingPurchasesWithoutUsdMessage() =
            "Getting purchases without usd amount"

        private fun purchasesWithoutUsdErrorMessage(e: Exception) =
            "Error getting purchases without usd amount: ${e.message}"

        private fun reportErrorMessage(e: Exception) =
            "Error getting report: ${e.message}"

        private fun addingPurchaseMessage(purchase: ReportedPurchase) =
            "Adding purchase: $purchase"

        private fun addPurchaseErrorMessage(e: Exception) =
            "Error adding purchase: ${e.message}"

        private fun updatingPurchaseMessage(
            id: String,
            amountUsd: Double
        ) = "Updating purchase $id with usd amount: $amountUsd"

        private fun updatePurchaseErrorMessage(
            id: String,
            e: Exception
        ) = "Error updating purchase $id with usd amount: ${e.message}"

        private fun gettingReportMessage(
            from: Long,
            to: Long
        ) = "Getting report from $from to $to"
    }
}
