package com.drabenex.xmediator.core.infrastructure.dto

import com.google.gson.annotations.SerializedName

/**
 * The purchase endpoint's reply: the purchase's amount in USD.
 */
internal class PurchaseResponse(@SerializedName("amount") val amount: Double?)
