/*
 * Contract for storing viewer events and observing them as flows: either the newest event per
 * placement, or one placement's events grouped into details.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import kotlinx.coroutines.flow.Flow

internal interface EventViewerRepository {

    fun saveEvent(event: ViewerEvent)

    fun getPlacementsLatestEvents(): Flow<List<ViewerEvent>>

    fun getPlacementDetails(placementId: String): Flow<List<PlacementDetails>>
}
