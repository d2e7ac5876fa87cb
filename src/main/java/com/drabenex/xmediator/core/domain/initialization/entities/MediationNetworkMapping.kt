/*
 * Pairs a name with a string-to-string map of networks.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class MediationNetworkMapping(val name: String, val networks: Map<String, String>)
