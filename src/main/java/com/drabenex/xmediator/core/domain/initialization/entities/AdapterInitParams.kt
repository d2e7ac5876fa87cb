/*
 * Holds what initializing one mediation network takes: its class name, mediation id and
 * parameters.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class AdapterInitParams(
    val mediationNetworkClassname: String,
    val mediationId: String,
    val parameters: Map<String, Any>,
)
