/*
 * Holds one purchase as the app reported it: ids, a timestamp, the amount and currency, and an
 * optional sku and name.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases

import com.drabenex.xmediator.core.api.entities.ToStringBuilder

class ReportedPurchase(
    val id: String,
    val sessionId: String,
    val date: Long,
    val amount: Double,
    val currency: String,
    val sku: String?,
    val name: String?,
) {
    /**
     * The text is appended by hand up to "name=". The builder, the nullable name and the closing
     * parenthesis are then passed to ToStringBuilder to finish it.
     */
    override fun toString(): String =
        ToStringBuilder.build(
            StringBuilder("ReportedPurchase(id=").append(id)
                .append(", sessionId=").append(sessionId).append(", date=").append(date).append(", amount=").append(amount)
                .append(", currency=").append(currency).append(", sku=").append(sku).append(", name="),
            name,
            ')'
        )
}
