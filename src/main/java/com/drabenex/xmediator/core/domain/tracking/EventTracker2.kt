package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEventHandler
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent.Type
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Routes load and fullscreen events to two sinks: filtered notification payloads go to the batch
 * handler, and viewer events go to SaveViewerEvent. All work runs on an IO scope that this class
 * owns.
 */
internal class EventTracker2(
    val payloadFactory: NotificationPayloadCreator,
    private val eventFilter: EventFilter,
    private val batchNotifierService: BatchEventHandler,
    private val eventPayloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    private val requestId: String?,
    private val discardedCachedInstancesRepository: InstanceCacheStore,
    uuidGenerator: UuidGenerator,
    coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * The scope has no Job parent, so no caller ever cancels launched work. Callers return at
     * once, and the events are sent later in no fixed order.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(
        coroutineDispatchers.io
    )

    fun trackLoadResult(loadResult: LoadResult2) {
        val requestMatchStatus = if (loadResult.didMatchRequest) {
            RequestMatchStatus.MatchedRequest
        } else {
            RequestMatchStatus.UnmatchedRequest
        }

        // The discarded cached instances are read here, on the caller's thread, before the launch.
        // This captures the store as it is at call time. When the filter rejects the event, the
        // store is not read at all.
        val discardedInstances = if (eventFilter.shouldProcessEvent(requestMatchStatus)) {
            discardedCachedInstancesRepository.getInstances()
        } else {
            null
        }

        launchTracking(requestMatchStatus) {
            payloadFactory.createNotificationPayload(loadResult, discardedInstances = discardedInstances)
        }

        // The viewer event is saved for every load result with no filter check, even when the
        // batch notification is skipped.
        trackFullscreenEvent(requestMatchStatus, loadResult, null)
    }

    fun trackLastLoadResult(
        adapterInfo: AdapterLoadResult2.AdapterInfo?,
        lastLoadResult: LoadResult2
    ) {
        // A null adapterInfo means no adapter served the request, so it counts as unmatched.
        val requestMatchStatus = if (adapterInfo == null) {
            RequestMatchStatus.UnmatchedRequest
        } else {
            RequestMatchStatus.MatchedRequest
        }

        val discardedInstances = if (eventFilter.shouldProcessEvent(requestMatchStatus)) {
            discardedCachedInstancesRepository.getInstances()
        } else {
            null
        }

        launchTracking(requestMatchStatus) {
            payloadFactory.createNotificationPayload(
                loadResult = lastLoadResult,
                adapterInfo = adapterInfo,
                discardedInstances = discardedInstances
            )
        }
    }

    private fun launchTracking(
        requestMatchStatus: RequestMatchStatus,
        block: suspend () -> NotificationPayload?
    ) {
        coroutineScope.launch {
            // The filter is checked again inside the coroutine, so a rejected event never builds
            // its payload. A null payload is still passed to putEvent.
            if (eventFilter.shouldProcessEvent(requestMatchStatus)) {
                val payload = block()
                batchNotifierService.putEvent(requestMatchStatus, payload)
            }
        }
    }

    fun trackFullscreenEvent(
        requestMatchStatus: RequestMatchStatus,
        loadResult: LoadResult2,
        fullscreenAd: FullscreenAd?
    ) {
        val adLoadMode = loadResult.adLoadMode.value
        // This is an exhaustive when with no else branch, so a new RequestMatchStatus value will
        // not compile until it is mapped to a viewer Type.
        val type: Type = when (requestMatchStatus) {
            RequestMatchStatus.UnmatchedRequest -> Type.UnmatchedRequest
            RequestMatchStatus.MatchedRequest -> Type.MatchedRequest
            RequestMatchStatus.Impression -> Type.Impression
            RequestMatchStatus.ImpressionError -> Type.ImpressionError
            RequestMatchStatus.Clicked -> Type.Clicked
            RequestMatchStatus.EarnedReward -> Type.EarnedReward
            RequestMatchStatus.Closed -> Type.Closed
        }

        val payload = eventPayloadFactory.build(loadResult, fullscreenAd)
        // This passes the requestId fixed at construction, not a value from the load result.
        saveEvent(requestId, adLoadMode, type, payload)
    }

    /**
     * Fire-and-forget: the method returns before execute runs, and a failure in execute does not
     * reach the caller.
     */
    fun saveEvent(requestId: String?, adLoadMode: String, type: Type, payload: EventPayload) {
        coroutineScope.launch {
            saveViewerEvent.execute(requestId, adLoadMode, type, payload)
        }
    }
}
