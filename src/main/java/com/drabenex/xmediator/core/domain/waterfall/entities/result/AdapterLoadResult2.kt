/*
 * Models how loading one waterfall instance ended: failed or filled, both with a latency, or never
 * tried. Every case carries the instance's configured information. For fills, EcpmOverride picks
 * between the configured ecpm and one the adapter reported, and mappedNetworkName turns the
 * instance name or its sub-network into a reporting name through the mediation mapping.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.api.entities.InstanceError
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.initialization.entities.MediationNetworkMapping
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallLogging
import com.drabenex.xmediator.core.utils.XMediatorToggles
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import kotlin.time.Duration

internal sealed class AdapterLoadResult2 {
    abstract val information: InternalInstanceInformation

    sealed class Timed : AdapterLoadResult2() {
        abstract val latency: Duration
    }

    data class AdapterError(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val error: InstanceError
    ) : Timed()

    data class AdapterInfo(
        override val information: InternalInstanceInformation,
        override val latency: Duration,
        val subNetwork: String?,
        val creativeId: String?,
        val ecpm: Float,
        val mapping: MediationNetworkMapping
    ) : Timed() {
        object EcpmOverride {
            // Falls back to the instance's configured ecpm unless a usable reported_ecpm is present
            fun resolveEcpm(c: AdapterInfo, adLoadInfo: AdapterLoadInfo?): Float =
                if (XMediatorToggles.reportedEcpmOverride) {
                    // Only a value whose text parses as a float counts: "2.5" gives 2.5, while
                    // "n/a" gives null and so the configured ecpm.
                    val reportedEcpm = adLoadInfo?.extras?.get(REPORTED_ECPM)?.toString()?.toFloatOrNull()
                    when {
                        reportedEcpm == null -> c.information.ecpm
                        // With this toggle on, a reported 0 also keeps the configured ecpm; with
                        // it off, 0 replaces it and is logged.
                        XMediatorToggles.isIgnoreReportedEcpmZeroEnabled
                            && reportedEcpm == 0.0f -> c.information.ecpm

                        else -> reportedEcpm.also { replaced ->
                            XMediatorLogger.info(WaterfallLogging.TAG) { ecpmReplacedMessage(c.information, replaced) }
                        }
                    }
                } else {
                    c.information.ecpm
                }

            private const val REPORTED_ECPM = "reported_ecpm"
            private fun ecpmReplacedMessage(information: InternalInstanceInformation, reportedEcpm: Float?) =
                "${information.name} ecpm=${information.ecpm} was replaced by the $REPORTED_ECPM=$reportedEcpm"
        }

        fun mappedNetworkName(): String {
            val adaptedSubNetwork = if (!information.reportSubNetwork || subNetwork == null) {
                information.name
            } else {
                subNetwork
            }
            // Example: reported sub-network "A" with networks mapping "A" to "B" yields "B", and
            // with no such key "A" itself is returned. Without reportSubNetwork, the instance name
            // is the key instead.
            return mapping.networks[adaptedSubNetwork] ?: adaptedSubNetwork
        }
    }

    data class Unused(override val information: InternalInstanceInformation) : AdapterLoadResult2()
}
