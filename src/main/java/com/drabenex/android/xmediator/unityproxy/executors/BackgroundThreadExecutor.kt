package com.drabenex.android.xmediator.unityproxy.executors

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * Runs each task on one background thread, in the order the tasks were given.
 */
object BackgroundThreadExecutor : Executor by Executors.newSingleThreadExecutor()
