/*
 * Describes a discarded cached instance by id, first loss price and optional notify parameters,
 * with value equality over all three.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class DiscardedCachedInstanceDto(
    @SerializedName("id") val id: String,
    @SerializedName("first_loss_price") val firstLossPrice: Float,
    @SerializedName("notify_params") val notifyParams: Map<String, Any>?
) {

    override fun equals(other: Any?): Boolean {
        return when {
            this === other -> true
            other !is DiscardedCachedInstanceDto -> false
            this.id != other.id -> false
            // Float.compareTo treats NaN as equal to NaN and 0.0 as different from -0.0, the same
            // way Float.hashCode behaves, so equals and hashCode agree.
            this.firstLossPrice.compareTo(other.firstLossPrice) != 0 -> false
            this.notifyParams != other.notifyParams -> false
            else -> true
        }
    }

    override fun hashCode(): Int {
        var result = id.hashCode() * 31
        result = (result + firstLossPrice.hashCode()) * 31
        result = (result + (notifyParams?.hashCode() ?: 0))
        return result
    }

    override fun toString(): String {
        // firstLossPrice is printed under the label lossEcpm.
        return "DiscardedCachedInstanceDto(id=$id, lossEcpm=$firstLossPrice, notifyParams=$notifyParams)"
    }
}
