/*
 * Sends a purchase report to the backend through PurchaseNotifierApi, making at most three
 * attempts, and returns the amount from the response body. The report is mapped to a DTO on every
 * attempt. A success or a 400 ends the loop. Other error codes and thrown exceptions move on to
 * the next attempt. The companion helpers build the log messages.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api

import com.drabenex.android.xmediator.device_properties.device.software.ExceptionFormatter
import com.drabenex.xmediator.core.api.MessageFormatter
import com.drabenex.xmediator.core.domain.segmentation.purchases.purchases
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchaseReportRequest
import com.drabenex.xmediator.core.domain.segmentation.purchases.repository.PurchasesRepository
import com.drabenex.xmediator.core.infrastructure.dto.PurchaseEventDto
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

internal class PurchaseNotifier(
    val purchaseNotifierApi: PurchaseNotifierApi,
) : PurchasesRepository {

    override suspend fun saveStatsReport(report: PurchaseReportRequest): Double? {
        val maxAttempts = 3

        // Attempts run 0, 1 and 2. An unsuccessful response with any code other than 400 is not
        // logged and simply leads to the next attempt.
        for (attempt in 0 until maxAttempts) {
            try {
                logAttempt(attempt, report.purchase.id)

                val response = purchaseNotifierApi.sendPurchase(PurchaseEventDto.PurchaseMapper().fromRequest(report))
                if (response.isSuccessful) {
                    // A successful response with no body also yields null.
                    return response.body()?.amount
                } else if (response.code() == 400) {
                    // A 400 is reported as an invalid currency and is not retried.
                    XMediatorLogger.warning(Category.purchases) { currencyNotValidMessage(report) }
                    return null
                }
            } catch (e: Exception) {
                // Any exception, including one thrown while mapping the DTO, is logged and the
                // loop continues.
                XMediatorLogger.warning(Category.purchases) { errorMessage(report, e) }
            }
        }
        // This is reached after three failed attempts. Callers get the same null as for a 400 or
        // an empty body.
        return null
    }

    companion object {
        fun logAttempt(attempt: Int, purchaseId: String) {
            // Attempt 0 logs nothing. Attempt 1 logs "Attempt #2".
            if (attempt != 0)
                XMediatorLogger.debug(Category.purchases) { attemptMessage(attempt, purchaseId) }
        }

        fun attemptMessage(attempt: Int, purchaseId: String) =
            "Attempt #${attempt + 1} to notify purchase $purchaseId"

        fun errorMessage(report: PurchaseReportRequest, error: Exception): String =
            ExceptionFormatter.format(error, StringBuilder("Error notifying purchase ").append(report.purchase.id).append(": "))

        fun currencyNotValidMessage(report: PurchaseReportRequest): String =
            MessageFormatter.format(StringBuilder("Purchase "), report.purchase.id, " currency is not valid.")
    }

}
