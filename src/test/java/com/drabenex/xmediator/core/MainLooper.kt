package com.drabenex.xmediator.core

import android.os.Looper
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
        while (!done() && System.currentTimeMillis() < end) runFor(20)
        assertTrue("timed out", done())
    }

    fun runFor(millis: Long) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }
}
