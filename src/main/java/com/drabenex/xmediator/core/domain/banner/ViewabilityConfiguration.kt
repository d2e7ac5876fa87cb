/*
 * Holds the tuning values for banner viewability tracking: by default it polls every 100 ms, needs
 * one visible pixel and fires after 1,000 ms of accumulated viewable or visible time.
 */
package com.drabenex.xmediator.core.domain.banner

internal data class ViewabilityConfiguration(
    val time: Long,
    val interval: Long,
    val minVisibleArea: ViewabilityArea,
    val useNetworkCallback: Boolean,
    val viewErrorThreshold: Long,
) {
    companion object {
        val DEFAULT =
            ViewabilityConfiguration(
                time = 1_000,
                interval = 100,
                minVisibleArea = ViewabilityArea.Pixels(1),
                useNetworkCallback = false,
                viewErrorThreshold = 1_000,
            )
    }
}
