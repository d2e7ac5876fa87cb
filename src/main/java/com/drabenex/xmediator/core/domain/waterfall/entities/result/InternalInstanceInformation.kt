/*
 * Carries one instance's identity, mediation key, ecpm and priority, with nullable notify
 * parameters and a nullable waterfall origin.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

internal data class InternalInstanceInformation(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: MediationKey,
    val reportSubNetwork: Boolean,
    val ecpm: Float,
    val notifyParams: Map<String, Any?>?,
    val origin: InstanceWaterfallOrigin?,
    val priority: Int
)
