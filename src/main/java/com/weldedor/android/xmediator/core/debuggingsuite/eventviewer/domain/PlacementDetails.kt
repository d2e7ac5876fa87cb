/*
 * Groups one placement's viewer events and derives the first event and the network and mediation
 * names from them.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.eventviewer.domain

internal class PlacementDetails(
    val placementId: String,
    val uuid: String?,
    val lifecycleId: String?,
    val events: List<ViewerEvent>
) {

    /**
     * Read once at construction, so an empty events list throws here.
     */
    val mostRecentEvent = events.first()

    /**
     * Recomputed on each read from the first event, in list order, whose first success gives a
     * name.
     */
    val adNetworkName: String? get() = events
        .firstNotNullOfOrNull {
            it.loadResult
                ?.firstSuccess
                ?.mappedNetworkName()
        }

    val mediationName: String? get() = events
        .firstNotNullOfOrNull {
            it.loadResult
                ?.firstSuccess
                ?.information
                ?.mediationKey
                ?.name
        }
}
