/*
 * Passes a placement id straight to the repository and returns its flow of detail lists, adding no
 * filtering or transformation of its own.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action

import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.repository.EventViewerRepository
import kotlinx.coroutines.flow.Flow

internal class GetPlacementDetails(
    private val eventViewerRepository: EventViewerRepository
) {
    fun execute(placementId: String): Flow<List<PlacementDetails>> {
        return eventViewerRepository.getPlacementDetails(placementId)
    }
}
