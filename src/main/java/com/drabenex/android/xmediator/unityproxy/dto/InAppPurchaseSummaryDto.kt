/*
 * Carries an in-app purchase summary across the proxy boundary as a DTO with three nullable
 * fields, copied one-to-one to and from the core InAppPurchaseSummary.
 */
package com.drabenex.android.xmediator.unityproxy.dto

import com.drabenex.xmediator.core.api.entities.InAppPurchaseSummary

class InAppPurchaseSummaryDto(
    val totalAmountSpent: Double?,
    val currencyCode: String?,
    val numberOfPurchases: Int?,
) {

    companion object {
        fun from(purchaseSummary: InAppPurchaseSummary): InAppPurchaseSummaryDto =
            InAppPurchaseSummaryDto(
                totalAmountSpent = purchaseSummary.totalAmountSpent,
                currencyCode = purchaseSummary.currencyCode,
                numberOfPurchases = purchaseSummary.numberOfPurchases,
            )
    }

    /**
     * Internal to this module; nulls pass through unchanged, with no defaults filled in.
     */
    internal fun toInAppPurchaseSummary(): InAppPurchaseSummary = InAppPurchaseSummary(
        totalAmountSpent = totalAmountSpent,
        currencyCode = currencyCode,
        numberOfPurchases = numberOfPurchases,
    )
}
