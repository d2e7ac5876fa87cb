package com.drabenex.xmediator.core.domain.fullscreen

import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The network callbacks a show waits for before its dismissal is reported: the impression, and
 * for rewarded ads the reward too.
 */
internal val InternalLoadResult.rewardedTaskDefinition: Set<RequestMatchStatus>
    get() = if (adType == AdType.REWARDED) {
        setOf(RequestMatchStatus.Impression, RequestMatchStatus.EarnedReward)
    } else {
        setOf(RequestMatchStatus.Impression)
    }

/**
 * Holds a dismissal back until the network's late callbacks (impression, reward) have arrived,
 * or until MAX_DELAY_MS has passed, so the app hears them before onDismissed. A held dismissal runs
 * after the callback that finished the last task has reached the app.
 */
internal class CloseDelayController(
    private val adType: AdType,
    dispatchers: CoroutineDispatchers,
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)

    private val finishedTasks = mutableSetOf<RequestMatchStatus>()

    private var pendingTasks: Set<RequestMatchStatus> = emptySet()

    private var pendingDismiss: (() -> Unit)? = null

    fun onTaskFinished(task: RequestMatchStatus) {
        finishedTasks += task
        // Finished tasks are kept even before a dismissal arrives, so a callback that came early
        // still counts.
        if (pendingDismiss != null && finishedTasks.containsAll(pendingTasks)) {
            // Launched, not called inline, so the dismissal runs after the current callback has
            // returned to the app.
            scope.launch { dismissNow() }
        }
    }

    fun onDismissed(tasks: Set<RequestMatchStatus>, dismiss: () -> Unit) {
        // Empty tasks, or tasks all seen already, dismiss at once and start no timer.
        if (finishedTasks.containsAll(tasks)) {
            dismiss()
            return
        }
        pendingTasks = tasks
        pendingDismiss = dismiss
        scope.launch {
            // Fallback: dismisses after 2 seconds even if a task never finishes.
            delay(MAX_DELAY_MS)
            dismissNow()
        }
    }

    fun release() {
        scope.cancel()
    }

    private fun dismissNow() {
        // Clearing pendingDismiss first means whichever of the timer or the last task comes second
        // does nothing.
        val dismiss = pendingDismiss ?: return
        pendingDismiss = null
        dismiss()
    }

    private companion object {
        const val MAX_DELAY_MS = 2_000L
    }
}
