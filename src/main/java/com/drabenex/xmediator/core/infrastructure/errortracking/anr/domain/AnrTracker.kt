/*
 * Watches for the app's own process being flagged as not responding while the app is in the
 * background, and reports at most one ANR per episode. install collects the visibility flow on the
 * main dispatcher. Entering the background starts a single-thread watchdog that runs checkForAnr
 * every 5 seconds, and any other status cancels it. checkForAnr finds this uid among the processes
 * ActivityManager lists in error state, captures the main thread's stack, and passes it to
 * AnrReporter only when an attribution rule matches.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Looper
import android.os.Process
import com.drabenex.xmediator.core.domain.banner.AppVisibilityState
import com.drabenex.xmediator.core.domain.banner.AppVisibilityStatus
import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.infrastructure.errortracking.anr.domain.action.AnrReporter
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class AnrTracker(
    context: Application,
    private val errorAttributionService: ErrorAttributionService,
    private val saveAnr: AnrReporter,
) {
    private val context: Context = context.applicationContext
    private val uid = Process.myUid()
    private val executor = Executors.newSingleThreadScheduledExecutor()
    private val anrEvents = AppVisibilityState()
    private val scope = CoroutineScope(Dispatchers.Main)
    private var watchdogFuture: ScheduledFuture<*>? = null
    private var lastStackTrace: Array<java.lang.StackTraceElement>? = null
    private var anrReported = false
    private val installed = AtomicBoolean(false)

    fun install() {
        // getAndSet turns repeated calls into a no-op, so only one collector and one watchdog
        // schedule can exist.
        if (installed.getAndSet(true)) return

        XMediatorLogger.info(InitLog.TAG) { "Installed anr tracker" }

        scope.launch {
            anrEvents.visibilityFlow.collect { status ->
                if (status == AppVisibilityStatus.Background) {
                    if (watchdogFuture == null) {
                        // With an initial delay of 0 the first check runs at once, and each later
                        // check starts 5 seconds after the previous one ends. The null check keeps
                        // repeated Background emissions from stacking schedules.
                        watchdogFuture = executor.scheduleWithFixedDelay(watchdogTask, 0, 5, TimeUnit.SECONDS)
                    }
                } else {
                    // cancel(false) lets a check that is already running finish instead of
                    // interrupting it.
                    watchdogFuture?.cancel(false)
                    watchdogFuture = null
                }
            }
        }
    }

    companion object {
        fun checkForAnr(tracker: AnrTracker) {
            try {
                val activityManager = tracker.context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                val processErrorStateInfo = activityManager
                    .processesInErrorState
                    ?.find { processErrorStateInfo -> processErrorStateInfo.uid == tracker.uid }
                if (processErrorStateInfo != null && processErrorStateInfo.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    val stackTrace = Looper.getMainLooper().thread.stackTrace
                    val errorRule = tracker.errorAttributionService.findRule(stackTrace)

                    // Skips a stack identical to the one seen on the previous tick, and any stack
                    // no rule attributes, without changing anrReported.
                    if (stackTrace.contentEquals(tracker.lastStackTrace) || errorRule == null) {
                        return
                    }
                    tracker.lastStackTrace = stackTrace

                    if (!tracker.anrReported) {
                        tracker.anrReported = true
                        tracker.saveAnr.report(errorRule, processErrorStateInfo.shortMsg, stackTrace)
                    }
                } else {
                    // Clearing the flag once the process is no longer not-responding lets a later
                    // ANR be reported again.
                    tracker.anrReported = false
                }
            } catch (_: Exception) {
                // Nothing to do this is just a watchdog
            }
        }
    }

    private val watchdogTask = Runnable { checkForAnr(this) }
}
