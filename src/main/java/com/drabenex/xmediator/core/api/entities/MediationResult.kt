/*
 * Wraps the initialization outcome reported for each network.
 */
package com.drabenex.xmediator.core.api.entities

data class MediationResult(
    val networks: List<NetworkInitResult>
)
