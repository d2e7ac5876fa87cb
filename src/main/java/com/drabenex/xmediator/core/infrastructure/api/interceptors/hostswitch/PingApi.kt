/*
 * Declares a Retrofit GET to /xmediator/ping sent with header X-Api-Version: 3.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors.hostswitch

import com.drabenex.xmediator.core.infrastructure.dto.ResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

interface PingApi {

    @Headers("X-Api-Version: 3")
    @GET("/xmediator/ping")
    suspend fun ping(): Response<ResponseDto>
}
