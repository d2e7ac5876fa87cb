/*
 * Destroys a Loadable and reports the outcome as an Either, matching the return shape of the load
 * actions.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal class DestroyLoadableAction(private val loadable: Loadable) {

    /**
     * Never returns an Error; an exception from destroy() propagates to the caller.
     */
    suspend fun execute(): Either<AdapterLoadError, Unit> = run {
        loadable.destroy()
        Unit.success()
    }
}
