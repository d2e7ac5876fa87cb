/*
 * Collects GetLatestEvents from construction onward, keeps the newest list in a state flow and
 * exposes it mapped to UI items by ViewerEventMapper. onCleared cancels the given scope itself, so
 * other work on a shared scope stops too.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation

import android.util.Log
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.GetLatestEvents
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.presentation.detail.ViewerEventMapper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

internal class EventViewerViewModel(
    private val getLatestEvents: GetLatestEvents,
    private val coroutineScope: CoroutineScope = CoroutineScope(CoroutineDispatchers().main),
    private val eventMapper: ViewerEventMapper,
) {
    /**
     * Starts empty, so collectors first see an empty list; equal consecutive lists are not
     * re-emitted.
     */
    private val eventsState = MutableStateFlow<List<ViewerEvent>>(emptyList())
    /**
     * Mapping runs per collector on each state change.
     */
    val latestEvents: Flow<List<ViewerEventUI>> = eventsState.map { events ->
        eventMapper.toUI(events)
    }

    init {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            Log.e("EventViewerViewModel", "Error getting latest events: ${throwable.message}")
        }
        // The handler only logs; after a failure, collection stops and the last list stays.
        coroutineScope.launch(exceptionHandler) {
            getLatestEvents.execute().collect { events ->
                eventsState.value = events
            }
        }
    }

    fun onCleared() {
        coroutineScope.cancel()
    }
}
