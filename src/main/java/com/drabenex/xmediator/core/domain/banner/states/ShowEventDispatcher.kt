/*
 * Turns a recorded ShowState back into the matching AdapterShowListener call; a
 * NetworkImpressionState with null info calls the no-argument onNetworkImpression, so a replayed
 * event repeats the original callback.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

internal fun AdapterShowListener.dispatchEvent(
    event: ShowState,
) {
    when (event) {
        is ShowState.NetworkImpressionState -> event.info?.let { onNetworkImpression(it) }
            ?: onNetworkImpression()

        is ShowState.FailedToShowState -> onFailedToShow(event.error)
        ShowState.ShownState -> onShowed()
        ShowState.ClickedState -> onClicked()
        ShowState.DismissedState -> onDismissed()
    }
}
