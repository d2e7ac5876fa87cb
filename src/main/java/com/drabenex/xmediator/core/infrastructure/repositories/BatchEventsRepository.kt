package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequest
import com.drabenex.xmediator.core.infrastructure.api.EventsApi
import com.drabenex.xmediator.core.infrastructure.dto.toDto
import com.drabenex.xmediator.core.utils.handleRequest

/**
 * A batch counts as sent only on a 2xx reply; any other status or a failed call is an error, so
 * the sender queues the events again.
 */
internal class BatchEventsRepository(private val api: EventsApi) : NotifierRepository {
    /**
     * A call that fails inside handleRequest stays an error. A reply that arrives with a non-2xx
     * status becomes Unexpected carrying its code, e.g. "HTTP 503". The reply body is never read.
     */
    override suspend fun sendBatchRequest(batchRequest: BatchRequest): Either<HttpError, Unit> =
        handleRequest { api.sendEvents(batchRequest.toDto()) }.flatMap { response ->
            if (response.isSuccessful) success(Unit) else error(HttpError.Unexpected("HTTP ${response.code()}"))
        }
}
