/*
 * Keeps every saved event in one MutableStateFlow and derives both query streams from it by
 * mapping, so each save re-emits freshly computed views to current collectors.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.infrastructure.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map

internal class InMemoryEventViewerRepository : EventViewerRepository {

    private val events = MutableStateFlow<List<ViewerEvent>>(emptyList())

    override fun saveEvent(event: ViewerEvent) {
        // Assigning a new list changes the StateFlow value, which is what notifies collectors.
        events.value = events.value + event
    }

    override fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>> =
        events.map { events ->
            events.latestPlacementEvents()
        }

    override fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>> =
        events.map { events ->
            events.filter { it.placementId == placementId }
                .groupBy { it.uuid ?: it.lifecycleId ?: "" }
                .map { group ->
                    PlacementDetails(
                        placementId = placementId,
                        uuid = group.value.mapNotNull { it.uuid }.firstOrNull(),
                        lifecycleId = group.value.mapNotNull { it.lifecycleId }.firstOrNull(),
                        events = group.value.sortedByDescending { it.timestamp }
                    )
                }
                .sortedByDescending { details -> details.events.firstOrNull()?.timestamp }
        }
}

/**
 * The newest event of each placement, newest placement first.
 */
internal fun List<ViewerEvent>.latestPlacementEvents(): List<ViewerEvent> =
    groupBy { it.placementId }
        .map { (_, events) -> events.maxBy { it.timestamp } }
        .sortedByDescending { it.timestamp }
