/*
 * Configures one adapter instance of a waterfall: identity, class name, mediation key, params,
 * eCPM, timeout, confidence, bidding mode, priority and viewability options.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

import com.drabenex.xmediator.core.domain.banner.ViewabilityConfiguration
import com.drabenex.xmediator.core.domain.core.Duration2
import com.drabenex.xmediator.core.domain.initialization.entities.BiddingMode
import com.drabenex.xmediator.core.domain.waterfall.entities.result.MediationKey

internal data class WaterfallAdapterConfiguration(
    val id: String,
    val name: String,
    val classname: String,
    val mediationKey: MediationKey,
    val reportSubNetwork: Boolean,
    val enableAutoRefresh: Boolean,
    val params: Map<String, Any>,
    val ecpm: Float,
    val timeout: Duration2,
    val confidence: Int,
    val notifyParams: Map<String, Any?>?,
    val mode: BiddingMode,
    val viewabilityConfiguration: ViewabilityConfiguration?,
    val priority: Int,
    val cacheableFlag: Boolean
) {
    /**
     * True only when cacheableFlag is set and mode is SERVER_BIDDING; cacheableFlag false with
     * SERVER_BIDDING gives false. Declared in the body, it is left out of equals, hashCode and
     * toString, and copy recomputes it.
     */
    val isServerBidding: Boolean = cacheableFlag && mode == BiddingMode.SERVER_BIDDING
}
