/*
 * Both API calls go through guarded, which runs on the I/O dispatcher. The breaker keeps its state
 * in WaterfallActions, so the count and the open time outlive this object. An open circuit throws
 * IOException before the call is made. After the call, the reply's code either updates the failure
 * count or clears the state.
 */
package com.drabenex.xmediator.core.infrastructure.api

import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallActions
import com.drabenex.xmediator.core.infrastructure.dto.CircuitBreakerConfigurationDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallRequestDto
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResponseDTO
import com.drabenex.xmediator.core.infrastructure.dto.WaterfallResultRequestDTO
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import java.io.IOException
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * WaterfallApi with a circuit breaker: after errorCountThreshold replies in a row with one of the
 * configured error codes, requests fail at once, without reaching the server, for
 * openCircuitTime milliseconds.
 */
internal class WaterfallFetcher(
    private val waterfallApi: WaterfallApi,
    private val waterfallActions: WaterfallActions,
    private val dispatchers: CoroutineDispatchers,
    private val configuration: CircuitBreakerConfigurationDTO,
) : WaterfallApi {

    override suspend fun requestWaterfall(
        waterfallRequestDTO: WaterfallRequestDto,
        placementId: String,
        adtype: String,
    ): Response<WaterfallResponseDTO> = guarded { waterfallApi.requestWaterfall(waterfallRequestDTO, placementId, adtype) }

    override suspend fun requestNextWaterfall(
        waterfallResultRequestDTO: WaterfallResultRequestDTO,
        placementId: String,
        adtype: String,
    ): Response<WaterfallResponseDTO> = guarded { waterfallApi.requestNextWaterfall(waterfallResultRequestDTO, placementId, adtype) }

    private suspend fun guarded(call: suspend () -> Response<WaterfallResponseDTO>) = withContext(dispatchers.io) {
        val openedAt = waterfallActions.getOpenedAt()
        // Open means opened less than openCircuitTime ms ago. For example, with openCircuitTime
        // 30000 and an opening at 10000, a request at 25000 throws and one at 40000 goes through.
        // A stale openedAt is not cleared here, only by a later success.
        if (openedAt != null && System.currentTimeMillis() - openedAt < configuration.openCircuitTime) {
            XMediatorLogger.info(CircuitBreakerLogCategory.TAG) { "Circuit open, waterfall request not sent" }
            throw IOException("Circuit breaker open")
        }
        // An exception thrown by the call itself propagates without touching the count. errorCodes
        // is checked first, so a successful code listed there still counts as a failure.
        call().also { response ->
            if (response.code() in configuration.errorCodes) {
                val errors = waterfallActions.getErrorCount() + 1
                // With a threshold of 3, the third listed reply in a row opens the circuit and
                // resets the count. After the open time, three more are needed to open it again.
                if (errors >= configuration.errorCountThreshold) {
                    XMediatorLogger.warning(CircuitBreakerLogCategory.TAG) { "Opening circuit after $errors errors" }
                    waterfallActions.setOpenedAt(System.currentTimeMillis())
                    waterfallActions.setErrorCount(0)
                } else {
                    waterfallActions.setErrorCount(errors)
                }
            } else if (response.isSuccessful) {
                // A successful reply closes the circuit fully. A reply that is neither listed nor
                // successful leaves the count and the open time unchanged.
                waterfallActions.setErrorCount(0)
                waterfallActions.setOpenedAt(null)
            }
        }
    }
}
