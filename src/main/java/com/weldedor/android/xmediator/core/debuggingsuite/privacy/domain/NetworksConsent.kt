package com.weldedor.android.xmediator.core.debuggingsuite.privacy.domain

/**
 * The networks sorted by the consent their vendor has in the stored TC or AC string.
 */
internal sealed interface NetworksConsent {
    /**
     * Carries no lists; both privacy screens skip it and keep what they already show.
     */
    data object NotAvailable : NetworksConsent

    /**
     * undefined holds networks with and without a vendor id; rows tell them apart by vendorId.
     */
    data class Success(
        val tcfAllowedNetworks: List<NetworkConsent>,
        val acAllowedNetworks: List<NetworkConsent>,
        val tcfNotAllowedNetworks: List<NetworkConsent>,
        val acNotAllowedNetworks: List<NetworkConsent>,
        val undefined: List<NetworkConsent>,
    ) : NetworksConsent
}

/**
 * A network and its vendor id in the TCF or AC list; null when it has none.
 */
internal data class NetworkConsent(val vendorId: Int?, val name: String, val networkId: String)
