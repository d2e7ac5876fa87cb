/*
 * Holds back waterfall requests for a placement while that placement is pacing. Instead of calling
 * the network, it sleeps for the configured pacing duration and returns a locally built response
 * with code 801 and an empty body. Every other request goes through. When a response carries both
 * x3m-pacing and x3m-placement-id headers, the value is stored in the pacing tracker, which the
 * isPacing check later consults.
 */
package com.drabenex.xmediator.core.infrastructure.api.interceptors

import com.drabenex.xmediator.core.domain.initialization.InitConfig
import com.drabenex.xmediator.core.infrastructure.api.networking.DefaultSleeper
import com.drabenex.xmediator.core.infrastructure.api.networking.PacingStore
import com.drabenex.xmediator.core.infrastructure.api.networking.PacingTimeTracker
import com.drabenex.xmediator.core.infrastructure.api.networking.Sleeper
import com.drabenex.xmediator.core.infrastructure.repositories.InitializationState
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

internal class PacingInterceptor(
    private val sessionParamsRepository: InitConfig = InitializationState.instance,
    private val pacingTimeTracker: PacingStore = PacingTimeTracker(),
    private val sleepMillis: Sleeper = DefaultSleeper()
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val placementId = request.headers["x3m-placement-id"]

        // All three checks must pass. Requests without a placement-id header, or not aimed at a
        // waterfall path, are never held back.
        return if (placementId != null && isWaterfallRequest(request) && pacingTimeTracker.isPacing(placementId)) {
            XMediatorLogger.warning(ApiPacingLogCategory.TAG) { describePacing(pacing = this) }
            sleepMillis.sleep(sessionParamsRepository.initParams.pacingSleepDuration)
            // Built with the original request attached, so callers still get a normal Response
            // object. Because 801 lies outside 200..299, isSuccessful is false for it.
            Response.Builder()
                .code(801)
                .message("pacing")
                .protocol(Protocol.HTTP_2)
                .body("".toResponseBody())
                .request(request)
                .build()
        } else {
            val response: Response = chain.proceed(request)
            parsePacingHeaders(response.headers)?.let { (id, value) ->
                pacingTimeTracker.setEndTimestamp(id, value)
            }
            response
        }
    }

    /**
     * Compares only the last path segment with "waterfall". "/v1/xmediator/waterfall" matches, and
     * so does any path ending in "/waterfall".
     */
    private fun isWaterfallRequest(request: Request) =
        (request.url.encodedPath.split("/").last() == "xmediator/waterfall".split("/").last())

    private fun parsePacingHeaders(headers: Headers): Pair<String, Long>? {
        // A missing or non-numeric x3m-pacing value yields null, so nothing is recorded for that
        // response.
        val pacingTimeout = headers["x3m-pacing"]?.toLongOrNull()
        val placementId = headers["x3m-placement-id"]

        return if (pacingTimeout != null && placementId != null) {
            XMediatorLogger.warning(ApiPacingLogCategory.TAG) { describePacingHeaders(pacingTimeout, placementId) }
            placementId to pacingTimeout
        } else {
            null
        }
    }

    companion object{
        fun describePacing(pacing : PacingInterceptor): String {
            return "Pacing applied sleep duration: ${pacing.sessionParamsRepository.initParams.pacingSleepDuration}"
        }

        fun describePacingHeaders(pacingTimeout: Long?, placementId: String): String {
            return "Pacing headers: pacingTimeout = $pacingTimeout, placementId = $placementId"
        }
    }

}
