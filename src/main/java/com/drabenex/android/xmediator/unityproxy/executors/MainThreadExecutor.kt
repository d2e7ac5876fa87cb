package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor

/**
 * Runs each task later on the main thread, in the order the tasks were given.
 */
object MainThreadExecutor : Executor by com.weldedor.android.xmediator.core.fullscreen.MainThreadExecutor()
