package com.drabenex.xmediator.mediation.applovin.internal

/**
 * price is the eCPM (revenue x 1000); networkName is the network that filled within MAX.
 */
data class BidResult(
    val price: Float,
    val networkName: String,
    val creativeId: String,
)
