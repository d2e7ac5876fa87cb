/*
 * Adapts CachedBannerAd to BannerAdapter for a post-bid load. load takes the last activity kept by
 * the post-bid network and has the cached ad build and load its view. On success it publishes that
 * view and the load info. Show events go straight to the cached ad's listener.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.core.fold
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxPostbidMediationNetwork

/**
 * Post-bid MAX banner: loads a banner view for the ad unit in the last known activity.
 */
internal class BannerAdapterImpl(request: BannerBidRequest) : BannerAdapter {
    private val ad = CachedBannerAd(request)

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    /**
     * True because revenue events from the MAX view are reported as network impressions.
     */
    override var networkImpressionAware: Boolean = true

    /**
     * Delegates to the cached ad, so its click, failure and revenue callbacks reach whichever
     * listener is set here.
     */
    override var showListener: AdapterShowListener?
        get() = ad.showListener
        set(value) {
            ad.showListener = value
        }

    override fun load() {
        // If the weak activity reference is unset or cleared, the load fails with MISSING_ACTIVITY
        // and no view is built.
        val activity = XMediatorMaxPostbidMediationNetwork.activityRef?.get() ?: run {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorMessage = "MISSING_ACTIVITY"))
            return
        }
        ad.loadAd(activity) { loaded ->
            loaded.fold(
                onSuccess = { maxAd ->
                    view = ad.view
                    loadListener?.onLoaded(AdapterLoadInfo(subNetwork = maxAd.networkName, creativeId = maxAd.creativeId))
                },
                onError = { loadListener?.onFailedToLoad(it) }
            )
        }
    }

    override fun destroy() {
        ad.destroy()
    }
}
