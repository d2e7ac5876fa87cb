/*
 * Loads one placement's details and exposes them as display data and as share requests. Building
 * the object starts collecting the placement-details flow in the given scope; each emitted list
 * replaces the held state, and `events` maps it into UI form. `onShareClicked` reads that state
 * and, when it is not empty, emits it on a separate flow that `shareInfo` turns into share info.
 * `onCleared` cancels the scope, which stops the collection. Exceptions from either coroutine are
 * logged rather than rethrown.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail

import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventDetailsShareInfo
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.PlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetPlacementDetails
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.debuggingSuite
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class EventViewerDetailViewModel(
    placementId: String,
    private val getPlacementDetails: GetPlacementDetails,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().main),
    private val viewerEventMapper: ViewerEventMapper,
) {

    /**
     * Starts empty, so a collector of `events` first gets the mapping of an empty list before any
     * details arrive; being a state flow, an update equal to the current list is not re-emitted.
     */
    private val eventsState = MutableStateFlow<List<PlacementDetails>>(emptyList())

    /**
     * A cold map: every collector runs `toDetails` again for each state value it sees.
     */
    val events: Flow<EventDetailsUI> = eventsState.map {
        viewerEventMapper.toDetails(it)
    }

    /**
     * Has no replay or buffer, so `emit` waits for current subscribers and a share made while
     * nothing collects `shareInfo` is dropped.
     */
    private val shareEvents = MutableSharedFlow<List<PlacementDetails>>()

    /**
     * One value per share of a non-empty detail: all the placement's events, newest first.
     */
    val shareInfo: Flow<EventDetailsShareInfo?> = shareEvents.asSharedFlow().map { details ->
        EventDetailsShareInfo.from(details.flatMap { it.events })
    }

    /**
     * Only the throwable's message is logged; the stack trace is not.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        XMediatorLogger.error(Category.debuggingSuite) { "EventViewerDetailViewModel error: ${throwable.message}" }
    }

    init {
        coroutineScope.launch(exceptionHandler) {
            getPlacementDetails.execute(placementId).collect { eventsState.value = it }
        }
    }

    fun onCleared() {
        coroutineScope.cancel()
    }

    fun onShareClicked() {
        coroutineScope.launch(exceptionHandler) {
            // Stops sharing before details have loaded or when the placement has none.
            if (eventsState.value.isEmpty()) {
                return@launch
            }
            shareEvents.emit(eventsState.value)
        }
    }
}
