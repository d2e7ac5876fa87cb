/*
 * Records ad load outcomes and fullscreen events along two paths: a filtered notification path,
 * where a payload is built lazily and handed to the batch handler, and an event-viewer path, where
 * a viewer event is saved. Load results are classed as matched or unmatched, and that status
 * drives both the filter check and the viewer event type. All sending and saving runs in
 * coroutines launched on one IO-dispatcher scope. The public methods therefore return before any
 * of that work finishes, and the launched jobs are never awaited.
 */
package com.drabenex.xmediator.core.domain.tracking

import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.tracking.batch.BatchEventHandler
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.domain.waterfall.instancecaching.InstanceCacheStore
import com.drabenex.xmediator.core.infrastructure.providers.UuidGenerator
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayload
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.EventPayloadFactory
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.ViewerEvent.Type
import com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain.action.SaveViewerEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EventTracker2(
    val payloadFactory: NotificationPayloadCreator,
    val eventFilter: EventFilter,
    private val batchNotifierService: BatchEventHandler,
    val eventPayloadFactory: EventPayloadFactory,
    private val saveViewerEvent: SaveViewerEvent,
    val requestId: String?,
    val discardedCachedInstancesRepository: InstanceCacheStore,
    uuidGenerator: UuidGenerator,
    coroutineDispatchers: CoroutineDispatchers,
) {

    /**
     * Both paths share this one scope, so a batch notification and the viewer event from the same
     * call may complete in either order.
     */
    private val coroutineScope: CoroutineScope = CoroutineScope(
        coroutineDispatchers.io
    )

    fun trackLoadResult(loadResult: LoadResult2) {
        // A result with a success instance counts as matched; for example, a waterfall where no
        // instance loaded is reported as UnmatchedRequest.
        val requestMatchStatus = if (loadResult.hasSuccessInstance) {
            RequestMatchStatus.MatchedRequest
        } else {
            RequestMatchStatus.UnmatchedRequest
        }

        // The discarded cached instances are read right away on the caller's thread, and only when
        // the filter accepts this status; otherwise null is passed and the store is not queried.
        val discardedInstances = if (eventFilter.accept(requestMatchStatus)) {
            discardedCachedInstancesRepository.getInstances()
        } else {
            null
        }

        launchTracking(requestMatchStatus) {
            payloadFactory.createNotificationPayload(loadResult, discardedCachedInstances = discardedInstances)
        }

        // The viewer event is saved whatever the filter decides, with a null fullscreen ad.
        trackFullscreenEvent(requestMatchStatus, loadResult, null)
    }

    fun trackLastLoadResult(
        adapterInfo: AdapterLoadResult2.AdapterInfo?,
        lastLoadResult: LoadResult2
    ) {
        // Here the status comes from whether a winner's adapter info was given, not from the load
        // result's own success flag.
        val requestMatchStatus = if (adapterInfo == null) {
            RequestMatchStatus.UnmatchedRequest
        } else {
            RequestMatchStatus.MatchedRequest
        }

        val discardedInstances = if (eventFilter.accept(requestMatchStatus)) {
            discardedCachedInstancesRepository.getInstances()
        } else {
            null
        }

        // Unlike trackLoadResult, this method saves no viewer event.
        launchTracking(requestMatchStatus) {
            payloadFactory.createNotificationPayload(
                loadResult = lastLoadResult,
                winnerInstance = adapterInfo,
                discardedCachedInstances = discardedInstances
            )
        }
    }

    /**
     * The block is a suspend lambda that runs only inside the coroutine, so building the payload
     * never happens on the caller's thread.
     */
    fun launchTracking(
        requestMatchStatus: RequestMatchStatus,
        block: suspend () -> NotificationPayload
    ) {
        coroutineScope.launch {
            // The filter is checked again inside the coroutine, so a rejected event never builds
            // its payload.
            if (eventFilter.accept(requestMatchStatus)) {
                val payload = block()
                batchNotifierService.handle(requestMatchStatus, payload)
            }
        }
    }

    fun trackFullscreenEvent(
        requestMatchStatus: RequestMatchStatus,
        loadResult: LoadResult2,
        fullscreenAd: FullscreenAd?
    ) {
        val lifecycleId = loadResult.adLifecycle.lifecycleId
        // This when has no else branch, so adding a RequestMatchStatus value needs a new branch
        // here or the code stops compiling.
        val type: Type = when (requestMatchStatus) {
            RequestMatchStatus.UnmatchedRequest -> Type.UnmatchedRequest
            RequestMatchStatus.MatchedRequest -> Type.MatchedRequest
            RequestMatchStatus.Impression -> Type.Impression
            RequestMatchStatus.ImpressionError -> Type.ImpressionError
            RequestMatchStatus.Clicked -> Type.Clicked
            RequestMatchStatus.EarnedReward -> Type.EarnedReward
            RequestMatchStatus.Closed -> Type.Closed
        }

        // The viewer payload is built on the caller's thread; only the save itself is launched.
        val payload = eventPayloadFactory.build(loadResult, fullscreenAd)
        saveEvent(requestId, lifecycleId, type, payload)
    }

    /**
     * A waterfall request that failed has no load result; the viewer shows it with the request's
     * HTTP error.
     */
    fun trackFailedRequest(lifecycleId: String, failure: WaterfallFailure) {
        // Only a RequestError carries an HTTP error; any other failure gives null.
        val httpError = (failure as? WaterfallFailure.RequestError)?.httpError
        saveEvent(requestId, lifecycleId, Type.FailedRequest, eventPayloadFactory.build(httpError = httpError))
    }

    /**
     * The requestId parameter shadows the field; every caller in this class passes the field.
     */
    fun saveEvent(requestId: String?, lifecycleId: String?, type: Type, payload: EventPayload) {
        coroutineScope.launch {
            saveViewerEvent.execute(requestId, lifecycleId, type, payload)
        }
    }
}
