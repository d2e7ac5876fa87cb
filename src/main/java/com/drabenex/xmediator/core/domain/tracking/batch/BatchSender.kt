/*
 * Collects ad events in a pending set sorted by id and sends them to the notifier repository in
 * batches. handle turns each payload into a BatchEvent and adds it. It then either flushes at once
 * or arms a single idle timer that flushes after maxIdleMillis. flush swaps the pending set for an
 * empty one, builds a BatchRequest and sends it on an IO coroutine. If the send fails, the events
 * are put back and the timer is armed again. The set reference and flushJob are shared by callers,
 * the timer and the send coroutines.
 */
package com.drabenex.xmediator.core.domain.tracking.batch

import com.drabenex.xmediator.core.domain.buffer.utils.CountdownTimer
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.SystemClock
import com.drabenex.xmediator.core.domain.core.TimeProvider2
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.BatchNotifierConfiguration
import com.drabenex.xmediator.core.domain.tracking.NotificationPayload
import com.drabenex.xmediator.core.domain.tracking.RequestMatchStatus
import com.drabenex.xmediator.core.domain.segmentation.stats.SessionStats
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.infrastructure.repositories.NotifierRepository
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.atomic.AtomicReference

internal class BatchSender(
    private val configuration: BatchNotifierConfiguration,
    private val notifierRepository: NotifierRepository,
    private val batchRequestFactory: BatchRequestFactory,
    private val dispatchers: CoroutineDispatchers,
    private val segmentationSessionService: SessionStats,
) : BatchEventHandler {

    /**
     * Non-null while an idle flush is scheduled; scheduleFlush checks it to avoid arming a second
     * timer, and flush clears it.
     */
    private var flushJob: CountdownTimer? = null
    private val timeProvider: TimeProvider2 = SystemClock()
    /**
     * SupervisorJob keeps one failed send coroutine from cancelling the scope and the sends after
     * it.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.io)
    /**
     * The AtomicReference lets flush swap in a fresh set with getAndSet, so events added after the
     * swap land in the new set. Adding an id that is already pending does nothing.
     */
    private val pendingEvents = AtomicReference<ConcurrentSkipListSet<BatchEvent>>(
        ConcurrentSkipListSet()
    )

    override fun handle(event: RequestMatchStatus, payload: NotificationPayload) {
        val batchEvent = BatchEvent(
            id = payload.eventId,
            event = event,
            timestamp = timeProvider.now(),
            sessionId = payload.sessionId,
            placementId = payload.placementId,
            type = payload.type,
            result = payload.loadResult,
            userProperties = payload.userProperties,
            stats = payload.stats,
            consent = payload.consent,
            showDetails = payload.showDetails,
            adOpportunityReport = payload.adOpportunityReport,
            sessionScope = payload.sessionScope,
            globalStatsReport = payload.globalStatsReport,
            device = payload.device,
            discardedCachedInstances = payload.discardedCachedInstances,
            appDetails = payload.appDetails,
            adSpace = payload.adSpace,
            winnerInstance = payload.winnerInstance,
        )

        // The event is added before the count check below, so that count includes it unless its id
        // was already pending.
        pendingEvents.get().add(batchEvent)
        XMediatorLogger.info(TAG) { "Appending event: ${event.name}, id = ${batchEvent.id}" }

        val type = payload.type
        // Flushes when the status is a configured trigger (unless ignoreBanTriggers is set and the
        // ad is a banner), or when the pending count is an exact multiple of maxSize. Example:
        // with maxSize 20, the 20th pending event forces a send. maxSize must be non-zero for the
        // modulo.
        if ((event in configuration.triggers && (!configuration.ignoreBanTriggers || type != AdType.BANNER))
            || pendingEvents.get().count() % configuration.maxSize == 0
        ) {
            XMediatorLogger.info(TAG) { "Condition met, trying to send events" }
            flush()
        } else {
            scheduleFlush()
        }
    }

    private fun flush() {
        // Cancels any scheduled idle timer first, so a forced flush also restarts the idle window.
        flushJob?.cancel()
        flushJob = null

        // Both branches drain the set the same way. The toggled branch copies through an array,
        // checks emptiness on that copy, and, if building the request throws, logs and returns
        // without sending.
        val batch = if (XMediatorToggles.isEmptyBatchFixEnabled) {
            try {
                val previousSet = pendingEvents.getAndSet(ConcurrentSkipListSet())
                // Snapshot through an array so concurrent changes cannot break the copy
                val events = previousSet.toTypedArray().toList()
                // An empty drain sends nothing, e.g. a timer that fires after a trigger has
                // already flushed.
                if (events.isEmpty()) return

                BatchRequest(
                    events = events,
                    timestamp = timeProvider.now(),
                    appDetails = batchRequestFactory.appDetails,
                    behavioralStatsReportTimeSeries = segmentationSessionService.getSessionStats(),
                )
            } catch (e: Exception) {
                XMediatorLogger.error(TAG) { "Error sending batch: ${e.message}" }
                return
            }
        } else {
            val previousSet = pendingEvents.getAndSet(ConcurrentSkipListSet())
            if (previousSet.isEmpty()) return

            val events = previousSet.toList()
            BatchRequest(
                events = events,
                timestamp = timeProvider.now(),
                appDetails = batchRequestFactory.appDetails,
                behavioralStatsReportTimeSeries = segmentationSessionService.getSessionStats(),
            )
        }

        // The send runs on the IO scope, so flush returns right after the swap and handle never
        // waits on the network.
        scope.launch {
            XMediatorLogger.info(TAG) { "Send ${batch.events.size} events: [${batch.events.joinEvents()}]" }

            when (val result = notifierRepository.sendBatchRequest(batch)) {
                is Either.Error -> {
                    val error = result.error
                    XMediatorLogger.info(TAG) { "Batch of ${batch.events.size} events failed: $error" }
                    // Failed events go back into whatever set is current, merged with newer
                    // events; ids already pending are not duplicated, and the timer retries after
                    // maxIdleMillis.
                    pendingEvents.get().addAll(batch.events)
                    scheduleFlush()
                    error(error)
                }
                is Either.Success -> success(result.value)
            }
        }
    }

    private fun scheduleFlush() {
        // At most one timer is armed, so later events don't push the deadline back; the first
        // unflushed event starts the idle window.
        if (flushJob != null) return

        flushJob = CountdownTimer(dispatchers.io)
        XMediatorLogger.info(TAG) { "Sleeping for ${configuration.maxIdleMillis} millis" }
        // When the timer fires, flush cancels and clears flushJob before draining, so the next
        // event can schedule again.
        flushJob?.schedule(configuration.maxIdleMillis) {
            XMediatorLogger.info(TAG) { "Finished sleeping, trying to send events" }
            flush()
        }
    }
}
