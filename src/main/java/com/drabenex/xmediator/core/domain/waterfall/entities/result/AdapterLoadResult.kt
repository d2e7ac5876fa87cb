/*
 * Represents the outcome of one adapter load: Success holds the loaded adapter, its load info, bid
 * info and network mapping, while Failure holds the load error, and both keep latency and bid
 * info. Success can swap the configured ecpm for an ecpm the adapter reports, and converts itself
 * to AdapterLoadResult2.AdapterInfo.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.actions.BidInfo
import com.drabenex.xmediator.core.domain.waterfall.actions.waterfall
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.DurationUnit
import kotlin.time.toDuration

internal sealed class AdapterLoadResult {

    data class Success(
        val latency: Duration2,
        val adapter: Loadable,
        val adapterLoadInfo: AdapterLoadInfo,
        val resolutionInfo: BidInfo,
        val mapping: MediationNetworkMapping
    ) : AdapterLoadResult() {

        /**
         * Uses the configured ecpm unless the override toggle is on and the extras hold a parsable
         * reported_ecpm; e.g. configured 1.5 with extra "2.0" yields 2.0, while a missing or
         * unparsable extra yields 1.5.
         */
        fun resolveEcpm(): Float {
            val request = resolutionInfo.configuration
            if (XMediatorToggles.reportedEcpmOverride) {
                // @NOTE: Extract ecpm value from adapterInfo.extras map
                val extra = adapterLoadInfo.extras?.get("reported_ecpm")
                // Calling toString then toFloatOrNull accepts both numeric and string extras
                // without throwing.
                val ecpm = extra?.toString()?.toFloatOrNull()
                if (ecpm != null) {
                    // With this toggle on, a reported zero is ignored and the configured value is
                    // kept.
                    if (XMediatorToggles.isIgnoreReportedEcpmZeroEnabled && ecpm == 0f) return request.ecpm
                    XMediatorLogger.debug(Category.waterfall) {
                        "${resolutionInfo.configuration.name} ecpm=${request.ecpm} was replaced by the reported_ecpm=$ecpm"
                    }
                    return ecpm
                }
            }
            return request.ecpm
        }

        /**
         * Latency is converted from milliseconds into a kotlin Duration, and ecpm goes through
         * resolveEcpm so the override rules apply here too.
         */
        fun toInfo(): AdapterLoadResult2.AdapterInfo = AdapterLoadResult2.AdapterInfo(
            information = resolutionInfo.toInformation(),
            latency = latency.millis.toDuration(DurationUnit.MILLISECONDS),
            subNetwork = adapterLoadInfo.subNetwork,
            creativeId = adapterLoadInfo.creativeId,
            ecpm = resolveEcpm(),
            mapping = mapping,
        )
    }

    data class Failure(
        val latency: Duration2,
        val adapterLoadError: AdapterLoadError,
        val resolutionInfo: BidInfo
    ) : AdapterLoadResult()
}
