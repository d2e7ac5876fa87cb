/*
 * Bundles the settings pushed to configurable networks, holding only the user id.
 */
package com.drabenex.xmediator.core.domain.mediation

data class MediationAdapterConfiguration(
    val userId: MediationAdapterProperty<String?>,
)
