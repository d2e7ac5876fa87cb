package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.tracking.batch.BatchRequest

/**
 * Sends a batch of tracked events; BatchEventsRepository posts it to xmediator/events.
 */
internal interface NotifierRepository {
    /**
     * Unit on success; any failure is an HttpError and the batch counts as unsent.
     */
    suspend fun sendBatchRequest(batchRequest: BatchRequest): Either<HttpError, Unit>
}
