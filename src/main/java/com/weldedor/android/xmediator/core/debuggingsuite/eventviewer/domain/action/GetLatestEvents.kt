/*
 * Forwards the request for the latest events to the injected repository and returns its flow
 * unchanged, so callers get a new list each time that flow emits.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow

internal class GetLatestEvents(
    private val eventViewerRepository: EventViewerRepository
) {
    fun execute(): Flow<List<ViewerEvent>> {
        return eventViewerRepository.getPlacementsLatestEvents()
    }
}
