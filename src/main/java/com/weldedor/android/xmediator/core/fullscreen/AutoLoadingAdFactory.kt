/*
 * Assembles one AutoLoadingFullscreen per placement and gives each its own RetryState and timer,
 * so backoff progress is never shared between placements.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.domain.core.AutoloadRetryTimer
import com.drabenex.xmediator.core.domain.core.RetryState
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.short
import com.weldedor.android.xmediator.core.domain.context.NotifiedEcpmService
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

internal class AutoLoadingAdFactory<T>(
    private val fullscreenWrapperFactory: FullscreenWrapperFactory<T>,
    private val notifiedEcpmService: NotifiedEcpmService
) {

    fun create(placementId: String): AutoLoadingFullscreen<T> {
        // The fallback retry policy supplies the initial delay, multiplier and maximum delay read
        // by scheduleRetry. The timer scope uses the main dispatcher with a SupervisorJob, so a
        // failed child coroutine does not cancel the scope. Each timer gets its own random short
        // id.
        return AutoLoadingFullscreen(
            fullscreenWrapperFactory,
            placementId,
            RetryState(
                InitializationState.fallbackRetryPolicy,
                AutoloadRetryTimer(CoroutineScope(SupervisorJob() + Dispatchers.Main), UUID.randomUUID().short())
            ),
            notifiedEcpmService
        )
    }
}
