/*
 * Checks the delays RetryScheduler derives from a RetryPolicy after each recorded attempt.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryPolicy
import org.junit.Assert.assertTrue
import org.junit.Test

class RetrySchedulerTest {

    @Test
    fun `the retry delay grows by the factor up to factor^maxExponent times the base delay`() {
        val retryScheduler = RetryScheduler(RetryPolicy(baseDelay = 1_000, maxExponent = 2, factor = 3))
        val delays = List(4) { retryScheduler.recordAttempt(); retryScheduler.getRemainingDelay() }
        // Base 1,000 and factor 3 give 1,000, 3,000, 9,000, then 9,000 again once the exponent
        // reaches 2; the 200 ms slack covers the time passed before the remaining delay is read.
        listOf(1_000L, 3_000L, 9_000L, 9_000L).zip(delays).forEach { (expected, delay) ->
            assertTrue("$delays", delay in expected - 200..expected)
        }
    }
}
