package com.drabenex.xmediator.core

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs Robolectric's main looper for tests and example hosts. Its clock only moves when told to, so
 * it is moved with real time: the SDK's delays on the main thread pass as they would on a device.
 */
object MainLooper {
    fun runUntil(timeoutMillis: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        // Each round moves the looper by about 20 ms, so done is checked about every 20 ms.
        while (!done() && System.currentTimeMillis() < end) runFor(20)
        assertTrue("timed out", done())
    }

    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            // 10 ms of looper time, then 10 ms of real sleep, keep the looper clock roughly in
            // step with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /**
     * Runs a suspend call off the main thread while this (the main) thread runs the main looper, on
     * which the SDK and its stand-ins call back.
     */
    fun <T> drive(block: suspend () -> T): T {
        // The block runs on IO so that this thread stays free to run the main looper that the SDK
        // calls back on.
        val result = CoroutineScope(Dispatchers.IO).async { block() }
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 15000
        while (!result.isCompleted && System.currentTimeMillis() < end) {
            looper.idleFor(Duration.ofMillis(10))
            Thread.sleep(1)
        }
        // On timeout this throws while the block may still be running.
        check(result.isCompleted) { "timed out" }
        // The deferred is already complete here, so await returns at once or rethrows the block's
        // exception.
        return runBlocking { result.await() }
    }
}
