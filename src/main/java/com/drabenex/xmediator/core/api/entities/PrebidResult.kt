/*
 * Models one bidder's prebid outcome as either a failure carrying an InstanceError or a success
 * carrying an optional eCPM. Both cases expose bidder name, bid id, extras and latency.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class PrebidResult {
    abstract val bidId: String
    abstract val bidderName: String
    abstract val extras: Map<String, Any?>
    abstract val latencyInMillis: Duration

    data class FailureResult(
        override val bidderName: String,
        override val bidId: String,
        val latency: Duration,
        override val extras: Map<String, Any?>,
        val error: InstanceError,
    ) : PrebidResult() {
        /**
         * Returns the constructor's latency unchanged. The value is a Duration, so callers choose
         * the unit they read it in.
         */
        override val latencyInMillis: Duration
            get() = latency
    }

    data class SuccessResult(
        override val bidderName: String,
        override val bidId: String,
        val latency: Duration,
        override val extras: Map<String, Any?>,
        val bidEcpm: Float?,
    ) : PrebidResult() {
        override val latencyInMillis: Duration
            get() = latency
    }
}
