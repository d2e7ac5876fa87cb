/*
 * Declares the Retrofit call that POSTs a purchase event to xmediator/purchase. It returns the raw
 * Response so callers can check the status code.
 */
package com.drabenex.xmediator.core.domain.segmentation.purchases.repository.api

import com.drabenex.xmediator.core.infrastructure.dto.PurchaseEventDto
import com.drabenex.xmediator.core.infrastructure.dto.PurchaseResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

internal interface PurchaseNotifierApi {
    @POST("xmediator/purchase")
    suspend fun sendPurchase(
        @Body purchaseRequest: PurchaseEventDto
    ): Response<PurchaseResponse>
}
