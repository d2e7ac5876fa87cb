/*
 * Wraps a BannerAdapter and passes every member through to it except destroy and showListener. At
 * construction it installs its own listener on the wrapped adapter. That listener turns each
 * callback into a ShowState and sends it to the wrapper's showListener, or queues it while none is
 * set. Setting showListener replays the queued events to the new listener in arrival order.
 * destroy first reports the adapter to BannerDestroyWatcher and then destroys it.
 */
package com.drabenex.xmediator.core.domain.banner.states

import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.AdapterListener
import com.drabenex.xmediator.core.domain.mediation.adapters.BannerDestroyWatcher
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError

internal class BannerAdapterWrapper(
    private val bannerAdapter: BannerAdapter,
) : BannerAdapter by bannerAdapter {

    private val leakDetector: AdapterListener = BannerDestroyWatcher

    // Show events are kept so that a listener set later still receives them
    private val pendingShows = mutableListOf<ShowState>()

    init {
        // This sets the wrapped adapter's listener; the wrapper's own showListener below is a
        // separate property that callers set.
        bannerAdapter.showListener = object : AdapterShowListener {
            override fun onShowed() = recordShowEvent(ShowState.ShownState)

            override fun onFailedToShow(adapterShowError: AdapterShowError) = recordShowEvent(ShowState.FailedToShowState(adapterShowError))

            override fun onClicked() = recordShowEvent(ShowState.ClickedState)

            override fun onDismissed() = recordShowEvent(ShowState.DismissedState)

            override fun onNetworkImpression(impressionInfo: AdapterImpressionInfo) = recordShowEvent(ShowState.NetworkImpressionState(impressionInfo))

            override fun onNetworkImpression() = recordShowEvent(ShowState.NetworkImpressionState(null))
        }
    }


    override fun destroy() {
        leakDetector.onEvent(bannerAdapter)
        bannerAdapter.destroy()
    }

    override var showListener: AdapterShowListener? = null
        get() = field
        set(value) {
            // The queue is copied and cleared before replay, so events queued during dispatch
            // don't change the list being iterated; setting null drops every queued event.
            val recordedShows = pendingShows.toList()
            pendingShows.clear()
            recordedShows.forEach { recordedShow ->
                value?.dispatchEvent(recordedShow)
            }
            field = value
        }

    /**
     * An event is stored only when no listener is set. The next listener that is set gets it.
     */
    private fun recordShowEvent(showState: ShowState) {
        val listener = showListener
        if (listener != null) {
            listener.dispatchEvent(showState)
        } else {
            pendingShows += showState
        }
    }
}
