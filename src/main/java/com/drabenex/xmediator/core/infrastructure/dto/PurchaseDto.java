/*
 * Serialized purchase record: sku, purchase count, USD price and an optional boxed uncertain count
 * under short JSON keys.
 */
package com.drabenex.xmediator.core.infrastructure.dto;

import com.google.gson.annotations.SerializedName;

public final class PurchaseDto {
    @SerializedName("usd")
    private final double priceUsd;
    @SerializedName("unc")
    private final Integer uncertainCount;
    @SerializedName("sku")
    private final String sku;
    @SerializedName("pc")
    private final int purchaseCount;

    /**
     * Arguments run sku, count, price, then uncertain count.
     */
    public PurchaseDto(String sku, int purchaseCount, double priceUsd, Integer uncertainCount) {
        this.sku = sku;
        this.purchaseCount = purchaseCount;
        this.priceUsd = priceUsd;
        this.uncertainCount = uncertainCount;
    }
}
