/*
 * Models each show callback of a banner adapter as a value that BannerAdapterWrapper can queue and
 * dispatchEvent can replay.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

/**
 * Show events reported by a banner adapter
 */
internal sealed class ShowState {
    object ShownState : ShowState()

    /**
     * Two FailedToShowState instances are equal when their errors are equal, and hashCode uses the
     * error's hash to match.
     */
    class FailedToShowState(
        private val adapterShowError: AdapterShowError,
    ) : ShowState() {

        val error
            get() = adapterShowError

        override fun toString(): String {
            return "FailedToShow(adapterShowError=$error)"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FailedToShowState) return false
            return error == other.error
        }

        override fun hashCode(): Int {
            return error.hashCode()
        }
    }

    /**
     * Without an equals override, instances compare by identity; info is null for the impression
     * callback that carries no data.
     */
    class NetworkImpressionState(val info: AdapterImpressionInfo?) : ShowState()

    object ClickedState : ShowState()

    object DismissedState : ShowState()
}
