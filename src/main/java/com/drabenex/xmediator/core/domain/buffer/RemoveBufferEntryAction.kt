/*
 * Takes a timer out of its BufferRetryService, so visibility changes stop pausing or resuming it,
 * then runs the retry action whether or not the entry was present.
 */
package com.drabenex.xmediator.core.domain.buffer

import com.drabenex.xmediator.core.domain.adprovider.adrepository.RetryAction
import com.drabenex.xmediator.core.domain.buffer.utils.CountdownTimer

internal class RemoveBufferEntryAction(
    private val owner: BufferRetryService,
    private val entry: CountdownTimer,
    private val retry: RetryAction,
) {
    suspend operator fun invoke() {
        owner.buffers.remove(entry).also {
            retry()
        }
    }
}
