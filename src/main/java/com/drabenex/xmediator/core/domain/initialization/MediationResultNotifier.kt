/*
 * Forwards the owner's current mediation result to the callback when one is recorded; while
 * initState holds null, invoking it does nothing.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.api.entities.MediationResult

internal class MediationResultNotifier(
    private val owner: XMediatorInitializer,
    private val callback: (MediationResult) -> Unit
) {
    operator fun invoke() {
        owner.initState.mediationResult?.let { result ->
            callback(result)
        }
    }
}
