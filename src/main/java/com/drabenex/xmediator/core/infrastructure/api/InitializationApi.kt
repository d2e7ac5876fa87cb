/*
 * Declares the Retrofit init call: it posts with API version 3 and returns the parsed body, so an
 * HTTP error is thrown, not returned.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface InitializationApi {
    @POST("xmediator/init")
    @Headers("X-Api-Version: 3")
    suspend fun find(@Body initializationRequestDTO: InitializationRequestDTO): InitResponseDTO
}
