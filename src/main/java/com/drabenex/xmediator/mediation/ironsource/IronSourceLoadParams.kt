/*
 * Builds IronSource load parameters from a string map and rejects configurations that lack a
 * usable instance id.
 */
package com.drabenex.xmediator.mediation.ironsource

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class IronSourceLoadParams(
    val instanceId: String,
    val payload: String? = null,
) {
    companion object {
        fun createFrom(params: Map<String, String>) : Either<AdapterLoadError, IronSourceLoadParams> {
            val instanceId = params["instance_id"]
            val payload = params["payload"]

            // A null or blank instance_id, such as "  ", yields InvalidConfiguration. The payload
            // is optional and is passed through unchanged, possibly null.
            return if (instanceId.isNullOrBlank()) {
                error(AdapterLoadError.InvalidConfiguration)
            } else {
                success(IronSourceLoadParams(instanceId = instanceId, payload = payload))
            }
        }
    }
}
