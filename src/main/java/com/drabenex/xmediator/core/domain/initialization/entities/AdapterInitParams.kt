package com.drabenex.xmediator.core.domain.initialization.entities

/**
 * What a network class is initialized with: its class name, its partner name and the partner's
 * parameters.
 */
internal data class AdapterInitParams(
    val mediationNetworkClassname: String,
    val mediationId: String,
    val parameters: Map<String, Any>,
)
