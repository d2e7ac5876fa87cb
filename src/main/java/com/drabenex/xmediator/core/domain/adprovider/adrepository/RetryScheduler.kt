/*
 * Works out exponential backoff between retry attempts from a RetryPolicy. recordAttempt stamps
 * the current time and grows the delay. getRemainingDelay reports the time left until the last
 * attempt plus the current delay. It never goes below 0 and is 0 before any attempt.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.RetryPolicy
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import kotlin.math.max
import kotlin.math.pow

internal class RetryScheduler(private val retryPolicy: RetryPolicy) {
    private var currentDelay: Long = retryPolicy.baseDelay
    private var lastAttemptTime: Long? = null
    private val timeProvider: TimeProvider2 = TimeProvider()

    fun recordAttempt() {
        // The first attempt keeps baseDelay. With base 1000, factor 2 and maxExponent 3, delays
        // run 1000, 2000, 4000, 8000, 8000, capped at 2^3 × 1000.
        if (lastAttemptTime != null) {
            currentDelay = (currentDelay * retryPolicy.factor * 1.0).coerceAtMost(
                retryPolicy.factor.toDouble().pow(retryPolicy.maxExponent) * retryPolicy.baseDelay
            ).toLong()
        }
        lastAttemptTime = timeProvider.now()
    }

    fun getRemainingDelay(): Long {
        lastAttemptTime?.let {
            return max(0L, it + currentDelay - timeProvider.now())
        } ?: kotlin.run {
            return 0L
        }
    }
}
