/*
 * Sends waterfall requests to the backend and turns each reply into a domain Waterfall or a
 * WaterfallFailure. The two public calls differ only in the endpoint they hit and the request they
 * convert to a DTO. Both also pass the placement id and the ad type's value, then hand the call to
 * request. request runs the call through handleRequest and accepts only a successful reply that
 * has a body. It converts that body with the request's ad lifecycle and wraps every other outcome
 * as a RequestError.
 */
package com.drabenex.xmediator.core.infrastructure.repositories

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.mapOnError
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRequestRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdRequestData
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallFailure
import com.drabenex.xmediator.core.infrastructure.api.WaterfallApi
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.toDomain
import com.drabenex.xmediator.core.infrastructure.dto.toDto
import com.drabenex.xmediator.core.utils.handleRequest
import retrofit2.Response

/**
 * Sends waterfall requests; a failed call or an unsuccessful reply becomes a RequestError.
 */
internal class WaterfallRepository(private val waterfallApi: WaterfallApi) : WaterfallRequestRepository {

    override suspend fun sendWaterfallRequest(waterfallRequest: WaterfallRequest): Either<WaterfallFailure, Waterfall> =
        request(waterfallRequest.adLifecycle) {
            waterfallApi.requestWaterfall(waterfallRequest.toDto(), waterfallRequest.placementId, waterfallRequest.type.value)
        }

    override suspend fun fetchWaterfall(adRequestData: AdRequestData): Either<WaterfallFailure, Waterfall> =
        request(adRequestData.adLifecycle) {
            waterfallApi.requestNextWaterfall(adRequestData.toDto(), adRequestData.placementId, adRequestData.type.value)
        }

    private suspend fun request(
        adLifecycle: AdLifecycle,
        call: suspend () -> Response<WaterfallResponseDTO>,
    ): Either<WaterfallFailure, Waterfall> =
        handleRequest(call)
            .flatMap { response ->
                val body = response.body()
                // A 2xx reply with no body also counts as a failure: for example, Retrofit gives a
                // null body for a 204, which becomes Unexpected("HTTP 204") and then a
                // RequestError.
                if (response.isSuccessful && body != null) body.toDomain(adLifecycle).success()
                else error(HttpError.Unexpected("HTTP ${response.code()}"))
            }
            .mapOnError { error(WaterfallFailure.RequestError(it)) }
}
