/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash, it
 * attributes the crash with ErrorAttributionService and persists it through SaveCrash. install
 * must run first so that the earlier handler is captured. The earlier handler is called afterwards
 * even when attribution or saving throws.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain

import com.drabenex.xmediator.core.domain.initialization.utils.InitLog
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorAttributionService
import com.drabenex.xmediator.core.infrastructure.errortracking.common.ErrorRule
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.action.SaveCrash
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

import java.util.concurrent.atomic.AtomicBoolean

internal class CrashTracker(
    private val saveCrash: SaveCrash,
    private val errorAttributionService: ErrorAttributionService
) : Thread.UncaughtExceptionHandler {

    private var previousHandler: Thread.UncaughtExceptionHandler? = null

    private val installed = AtomicBoolean(false)

    private val installedMessage get() = "Installed crash tracker"

    fun install() {
        previousHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        XMediatorLogger.info(category = InitLog.TAG, message = ::installedMessage)
    }

    override fun uncaughtException(thread: Thread, exception: Throwable) {
        try {
            var errorRule: ErrorRule? = null
            var throwable: Throwable? = exception
            var previous: Throwable? = null

            // Walks the cause chain until some throwable's own stack trace matches a rule,
            // stopping if a throwable is its own cause; e.g. a wrapper exception caused by an
            // SDK-frame exception is attributed through that cause.
            while (throwable != null && throwable != previous) {
                errorRule = errorAttributionService.findRule(throwable.stackTrace)
                if (errorRule != null) {
                    break
                } else {
                    previous = throwable
                    throwable = throwable.cause
                }
            }

            errorRule?.let {
                // The outer exception is saved rather than the cause that matched, so its message
                // and top-level stack trace are reported.
                saveCrash.save(exception, it)
            }
        } catch (ignored: Throwable) {
            previousHandler?.uncaughtException(thread, exception)
            return
        }

        previousHandler?.uncaughtException(thread, exception)
    }

}
