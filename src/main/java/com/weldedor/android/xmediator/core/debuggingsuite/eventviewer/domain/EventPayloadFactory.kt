/*
 * Creates EventPayloads for one fixed placement and ad type, adding the session id from InitConfig
 * and whatever optional load result, show details or HTTP error the caller passes.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

import com.drabenex.xmediator.core.api.entities.HttpError
import com.drabenex.xmediator.core.domain.fullscreen.FullscreenAd
import com.drabenex.xmediator.core.domain.initialization.InitConfig
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class EventPayloadFactory(
    private val placementId: String,
    private val adType: AdType,
    private val sessionParamsRepository: InitConfig
) {

    fun build(
        loadResult: InternalLoadResult? = null,
        showDetails: FullscreenAd? = null,
        httpError: HttpError? = null
    ): EventPayload {
        // The session id is read on every build call rather than stored at construction, so each
        // payload gets the value current when it is built.
        val sessionId = sessionParamsRepository.sessionId
        return EventPayload(
            sessionId = sessionId,
            placementId = placementId,
            adType = adType,
            loadResult = loadResult,
            showDetails = showDetails,
            httpError = httpError
        )
    }
}
