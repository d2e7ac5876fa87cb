/*
 * Declares the two waterfall Retrofit calls: the first request for a placement, and the follow-up
 * that posts a result to xmediator/waterfall/next. Both send API version 3, with the placement id
 * and ad type as headers.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface WaterfallApi {
    /**
     * Returns the whole Response because callers need its status and headers, such as
     * x3m-cache-ttl, which the caching wrapper reads.
     */
    @POST("xmediator/waterfall")
    @Headers("X-Api-Version: 3")
    suspend fun requestWaterfall(
        @Body waterfallRequestDTO: WaterfallRequestDto,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adtype: String,
    ): Response<WaterfallResponseDTO>

    @Headers("X-Api-Version: 3")
    @POST("xmediator/waterfall/next")
    suspend fun requestNextWaterfall(
        @Body waterfallResultRequestDTO: WaterfallResultRequestDTO,
        @Header("x3m-placement-id") placementId: String,
        @Header("x3m-adtype") adtype: String,
    ): Response<WaterfallResponseDTO>
}
