/*
 * Builds an AdBuffer for one ad target, wiring in the given dispatchers and a logger that sends
 * each buffer entry to AdRepositoryLogger's debug output.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.AdTarget
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.AdRepositoryLogger
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.buffer.AdBuffer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

internal object AdBufferFactory {

    fun createBuffer(
        dispatchers: CoroutineDispatchers,
        adTarget: AdTarget
    ): AdBuffer {
        // Each call creates its own AppVisibilityState, so separate buffers do not share one
        // visibility object; log entries are tagged as the target followed by "(filler)".
        return AdBuffer(
            appVisibility = AppVisibilityState(),
            dispatchers = dispatchers,
            logger = { adEntry ->
                AdRepositoryLogger.logDebug("$adTarget(filler)") { adEntry }
            }
        )
    }
}
