package com.drabenex.xmediator.core.api

import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadResult2
import com.drabenex.xmediator.core.utils.getNetworkName
import com.drabenex.xmediator.core.utils.XMediatorToggles

/**
 * Checks if the network callback should be used based on the viewability configuration.
 * Otherwise, use the callback only if the toggle is enabled for the network.
 */
internal fun LoadResult2.useNetworkCallback(): Boolean {
    // A viewability configuration that asks for the network callback wins; a null configuration or
    // false falls through to the per-network toggle.
    return viewabilityConfiguration?.useNetworkCallback == true ||
        XMediatorToggles.trackNetworkSdkBannerImpressionEnabled(adapter = getNetworkName())
}
