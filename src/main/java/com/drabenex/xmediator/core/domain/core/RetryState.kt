/*
 * Bundles an enabled retry policy, its timer and an elapsed-milliseconds counter that starts at
 * zero.
 */
package com.drabenex.xmediator.core.domain.core

internal class RetryState(
    val configuration: RetryPolicy.EnabledRetry,
    val timer: AutoloadRetryTimer
) {
    var elapsedMillis: Long = 0
}
