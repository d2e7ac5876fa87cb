/*
 * Converts each AdapterLoadError into the public InstanceError. The when has no else branch, so
 * adding a subclass without a matching branch stops compilation. RequestFailed copies its three
 * already-resolved fields, and Skipped keeps its reason. Every other case maps to a fixed
 * InstanceError.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

import com.drabenex.xmediator.core.api.entities.InstanceError

internal fun AdapterLoadError.toInstanceError(): InstanceError {
    return when (this) {
        is AdapterLoadError.RequestFailed -> InstanceError.LoadFailed(
            adapterCode = adapterCode,
            errorName = errorName,
            reason = reason
        )
        // InitTimeout and Timeout share code 2 but map to different InstanceError values.
        AdapterLoadError.InitTimeout -> InstanceError.InitTimeout
        AdapterLoadError.Initialization -> InstanceError.InitializationFailed
        AdapterLoadError.InvalidConfiguration -> InstanceError.InvalidConfiguration("")
        AdapterLoadError.InvalidClassname -> InstanceError.InvalidClassname
        AdapterLoadError.ReInitialization -> InstanceError.ReinitializationUnsupported
        AdapterLoadError.UnsupportedType -> InstanceError.UnsupportedType
        is AdapterLoadError.Skipped -> InstanceError.Skipped(reason = this.reason)
        AdapterLoadError.Unexpected -> InstanceError.Unexpected
        AdapterLoadError.Timeout -> InstanceError.Timeout
    }
}
