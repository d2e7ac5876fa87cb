/*
 * Suspending calls that track initialization with test-device settings and track suspension, the
 * latter returning a Boolean.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface TrackingEventHandler {
    suspend fun trackInitialization(
        testDeviceSettings: TestDeviceSettings,
    )

    suspend fun trackSuspended(): Boolean
}
