/*
 * Records whether one named network initialized, turning an adapter Either into a public result.
 */
package com.drabenex.xmediator.core.api.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.toInstanceError

sealed class NetworkInitResult(
    val name: String
) {
    class Failure(name: String, val error: InstanceError) : NetworkInitResult(name)
    class Success(name: String) : NetworkInitResult(name)

    companion object {
        /**
         * A Success value of Unit becomes Success with no payload. An AdapterLoadError is
         * converted to an InstanceError so that callers never see adapter-level error types.
         */
        fun create(name: String, result: Either<AdapterLoadError, Unit>): NetworkInitResult = when (result) {
            is Either.Success -> Success(name)
            is Either.Error -> Failure(name, result.error.toInstanceError())
        }
    }
}
