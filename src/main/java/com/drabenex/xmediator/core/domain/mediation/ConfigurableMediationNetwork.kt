/*
 * Contract for networks that accept adapter configuration updates at runtime.
 */
package com.drabenex.xmediator.core.domain.mediation

interface ConfigurableMediationNetwork {
    fun update(configuration: MediationAdapterConfiguration)
}
