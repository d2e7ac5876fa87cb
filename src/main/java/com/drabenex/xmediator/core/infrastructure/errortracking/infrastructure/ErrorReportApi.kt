/*
 * Retrofit call posting an ErrorReportRequest; returning Response lets callers read HTTP error
 * statuses without an exception.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.infrastructure

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ErrorReportApi {

    @POST("xmediator/error")
    suspend fun sendErrorReport(@Body errorReport: ErrorReportRequest): Response<Unit>
}
