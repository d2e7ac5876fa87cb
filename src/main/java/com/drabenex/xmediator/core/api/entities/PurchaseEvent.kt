/*
 * Records an in-app purchase by amount, currency and optional SKU and name.
 */
package com.drabenex.xmediator.core.api.entities

public class PurchaseEvent(
    public val amount: Double,
    public val currency: String,
    public val sku: String?,
    public val name: String?,
) {
    /**
     * A null sku or name is printed as the text null.
     */
    override fun toString(): String = buildString {
        append("PurchaseEvent(")
        append("amount=").append(amount).append(", ")
        append("currency=").append(currency).append(", ")
        append("sku=").append(sku).append(", ")
        append("name=").append(name)
        append(")")
    }
}
