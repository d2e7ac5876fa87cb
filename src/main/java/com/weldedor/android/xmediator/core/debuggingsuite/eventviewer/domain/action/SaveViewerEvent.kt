/*
 * Records a debugging-suite event only when a feature toggle is on and either the suite was opened
 * or tracking is suspended, building a timestamped ViewerEvent from the ids and payload and saving
 * it.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.tracking.TrackingEventHandler
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import com.weldedor.android.xmediator.core.debuggingsuite.shared.domain.repository.DebuggingSuiteRepository

internal class SaveViewerEvent(
    private val timeProvider: TimeProvider2,
    private val eventViewerRepository: EventViewerRepository,
    private val testDeviceSettingsRepository: TrackingEventHandler,
    private val debuggingSuiteRepository: DebuggingSuiteRepository
) {
    suspend fun execute(uuid: String?, lifecycleId: String?, type: ViewerEvent.Type, payload: EventPayload) {
        // The toggle is checked first, so when it is off neither repository is asked anything and
        // nothing is stored.
        if (!XMediatorToggles.isDebuggingSuiteEventViewerEnabled()) {
            return
        }
        // The `||` short-circuits, so trackSuspended is asked only when the suite was not opened.
        val shouldSaveEvent = debuggingSuiteRepository.wasDebuggingSuiteOpened() ||
            testDeviceSettingsRepository.trackSuspended()
        if (shouldSaveEvent) {
            // Arguments are positional, so their order must match the ViewerEvent constructor; the
            // timestamp comes from the time provider at save time, not from the payload.
            val event = ViewerEvent(
                timeProvider.now(),
                payload.sessionId,
                payload.placementId,
                uuid,
                lifecycleId,
                type,
                payload.adType,
                payload.loadResult,
                payload.showDetails
            )
            eventViewerRepository.saveEvent(event)
        }
    }
}
