package com.drabenex.xmediator.core.utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * The dispatchers the SDK runs its work on: io for requests and storage, default for computation,
 * main for views, listeners and the networks' SDKs.
 */
class CoroutineDispatchers {
    val io: CoroutineDispatcher = Dispatchers.IO
    val default: CoroutineDispatcher = Dispatchers.Default
    /**
     * These are the shared, process-wide dispatchers; this class starts no threads of its own.
     */
    val main: CoroutineDispatcher = Dispatchers.Main
}
