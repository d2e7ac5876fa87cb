/*
 * Models how one instance ended in a load. Success and Failure share the Attempted branch, which
 * carries a measured latency, while Unused marks an instance that was never attempted.
 */
package com.drabenex.xmediator.core.api.entities

import kotlin.time.Duration

sealed class InstanceResult {
    abstract val information: InstanceInformation

    sealed class Attempted : InstanceResult() {
        /**
         * The value is a Duration, not a millisecond number, and each attempted subclass returns
         * its own latency field here.
         */
        abstract val latencyInMillis: Duration
    }

    data class Success(
        override val information: InstanceInformation,
        val latency: Duration,
        val subNetworkName: String?,
        val creativeId: String?,
        val ecpm: Float,
        val mediation: String,
        val adNetwork: String
    ) : Attempted() {
        /**
         * Copied from information.name when the object is built, so it can differ from adNetwork.
         */
        @Deprecated("This field is deprecated and will be removed in a future release. Please use adNetwork instead.", ReplaceWith("adNetwork"))
        val networkName: String = information.name

        override val latencyInMillis: Duration
            get() = latency
    }

    data class Failure(
        override val information: InstanceInformation,
        val latency: Duration,
        val error: InstanceError
    ) : Attempted() {
        override val latencyInMillis: Duration
            get() = latency
    }

    data class Unused(
        override val information: InstanceInformation
    ) : InstanceResult()
}
