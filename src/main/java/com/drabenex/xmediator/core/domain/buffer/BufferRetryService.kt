/*
 * Pauses and resumes a shared list of CountdownTimer entries as the app moves between background
 * and foreground. It collects the visibility flow on the main dispatcher. Background disables
 * every timer and cancels its job. Any other status re-enables every timer and restarts the ones
 * left idle. The list is public, and RemoveBufferEntryAction removes entries from it.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.domain.buffer.utils.CountdownTimer
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

internal class BufferRetryService(
    appVisibility: AppVisibilityState,
    dispatchers: CoroutineDispatchers,
    private val logger: ((String) -> Unit)?,
) {
    /**
     * Copy-on-write iteration works on a snapshot, so entries removed during a pause or resume
     * pass don't disturb the loop.
     */
    val buffers = CopyOnWriteArrayList<CountdownTimer>()
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    init {
        appVisibility.visibilityFlow
            .onEach { visibility ->
                if (visibility == AppVisibilityStatus.Background) {
                    logger?.invoke("RetryService is paused")

                    buffers.forEach { buffer ->
                        buffer.enabled = false
                        buffer.job?.cancel()
                    }
                } else {
                    logger?.invoke("RetryService is resumed")

                    buffers.forEach { buffer ->
                        buffer.enabled = true

                        // A null or finished job counts as idle; if remainingMillis holds 12000,
                        // the timer is rescheduled with totalMillis 12000 and its stored callback.
                        if (buffer.job?.isActive != true) {
                            buffer.callback?.let {
                                buffer.schedule(
                                    totalMillis = buffer.remainingMillis.get(),
                                    callback = it,
                                )
                            }
                        }
                    }
                }
            }.launchIn(scope)
    }
}

internal typealias AdBuffer = BufferRetryService
