/*
 * Suspending calls to flush tracking and to flush the tracking state, the latter returning a
 * String.
 */
package com.drabenex.xmediator.core.domain.tracking

internal interface TrackingFlushHandler {
    suspend fun flushTracking()
    suspend fun flushTrackingState(): String
}
