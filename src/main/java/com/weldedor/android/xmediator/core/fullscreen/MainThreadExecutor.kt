package com.weldedor.android.xmediator.core.fullscreen

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs each task later on the main thread.
 */
internal class MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        // Always posted, even from the main thread, so the task never runs inline.
        handler.post(command)
    }
}
