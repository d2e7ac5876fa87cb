/*
 * Declares the Retrofit call that posts a batch of events to xmediator/events with API version 3
 * and expects no response body.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.BatchRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface EventsApi {
    @Headers("X-Api-Version: 3")
    @POST("xmediator/events")
    suspend fun sendEvents(@Body batchRequestDTO: BatchRequestDto): Response<Unit>
}
