/*
 * Holds a summary of in-app purchases: total amount spent, its currency code and a purchase count,
 * any of which may be null.
 */
package com.drabenex.xmediator.core.api.entities

public class InAppPurchaseSummary(
    public val totalAmountSpent: Double?,
    public val currencyCode: String?,
    public val numberOfPurchases: Int?
) {
    /**
     * Prints all three fields, and absent values show as null.
     */
    public override fun toString(): String {
        return "InAppPurchaseSummary(" +
                "totalAmountSpent=$totalAmountSpent, " +
                "currencyCode=$currencyCode, " +
                "numberOfPurchases=$numberOfPurchases" +
                ")"
    }
}
