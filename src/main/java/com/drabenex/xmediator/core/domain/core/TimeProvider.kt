package com.drabenex.xmediator.core.domain.core

/**
 * The SDK's clock, in milliseconds since the epoch unless the name says otherwise.
 */
interface TimeProvider2 {
    fun now(): Long

    /**
     * currentTimeMillis and timestamp both return now() unchanged.
     */
    fun currentTimeMillis(): Long = now()

    fun timestamp(): Long = now()

    /**
     * Integer division truncates: 1_999 ms gives 1 second.
     */
    fun currentTimeInSeconds(): Long = now() / 1000
}

open class TimeProvider : TimeProvider2 {
    override fun now(): Long = System.currentTimeMillis()
}

/*
 * One clock under the names its callers use.
 */
typealias SystemClock = TimeProvider
typealias TimeMeasurementProvider = TimeProvider2
typealias TimeProviderService = TimeProvider2
typealias Duration2 = Duration
