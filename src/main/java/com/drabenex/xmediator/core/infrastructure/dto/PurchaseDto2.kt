/*
 * The purchase section of a purchase report, where event_timestamp holds seconds as set by
 * PurchaseEventDto's mapper, and sku and name may be null.
 */
package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

internal class PurchaseDto2 (
    @SerializedName("id") private val id : String,
    @SerializedName("session_id") private val sessionId : String,
    @SerializedName("event_timestamp") private val eventTimestamp : Long,
    @SerializedName("amount") private val amount : Double,
    @SerializedName("currency") private val currency : String,
    @SerializedName("sku") private val sku : String?,
    @SerializedName("name") private val name : String?
)
