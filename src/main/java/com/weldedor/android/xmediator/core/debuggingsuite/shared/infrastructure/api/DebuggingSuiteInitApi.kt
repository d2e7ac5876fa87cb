/*
 * Declares the Retrofit endpoint that POSTs an initialization request to the debugging-suite init
 * path with API version header 3, suspending until the parsed response DTO arrives.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.api

import com.drabenex.xmediator.core.infrastructure.dto.InitializationRequestDTO
import com.weldedor.android.xmediator.core.debuggingsuite.shared.infrastructure.dto.DebuggingSuiteInitResponseDTO
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

internal interface DebuggingSuiteInitApi {
    @POST("general-config/debugging-suite/init")
    @Headers("X-Api-Version: 3")
    suspend fun find(@Body initializationRequestDTO: InitializationRequestDTO): DebuggingSuiteInitResponseDTO
}
