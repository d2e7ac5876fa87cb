/*
 * Start and stop share the instance lock, so the job field is swapped in one step. The job runs in
 * the given scope on the default dispatcher and reads onTick again on every tick, so setting it
 * later changes what a running job calls.
 */
package com.drabenex.xmediator.core.domain.segmentation.stats.util

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Calls onTick with the tick count every interval until stopped; starting again restarts it.
 */
internal class UpdaterExecutor(
    private val scope: CoroutineScope,
    private val dispatchers: CoroutineDispatchers,
) {
    var onTick: ((Long) -> Unit)? = null
    private var job: Job? = null

    @Synchronized
    fun start(interval: Long, unit: TimeUnit) {
        job?.cancel()
        job = scope.launch(dispatchers.default) {
            var tick = 0L
            while (isActive) {
                // The wait comes before each call, so tick 0 fires one full interval after start.
                delay(unit.toMillis(interval))
                onTick?.invoke(tick++)
            }
        }
    }

    @Synchronized
    fun stop() {
        job?.cancel()
        job = null
    }
}
