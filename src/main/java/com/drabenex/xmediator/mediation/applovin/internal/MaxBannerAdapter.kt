/*
 * Offers the banner view and bid result that CachedBannerAd kept from bidding as a BannerAdapter,
 * without a new request. Show events are routed to the cached ad's listener, and destroy goes to
 * the cached ad.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.view.View
import com.drabenex.xmediator.core.domain.banner.BannerAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Serves the banner loaded for a won bid: onLoad requests nothing, it hands on the loaded view.
 */
internal class MaxBannerAdapter(ad: MaxBannerAd) : BannerAdapter {
    private val cachedAd = ad.cachedAd

    override var loadListener: LoadableListener? = null
    override var view: View? = null
    override var networkImpressionAware: Boolean = true

    override var showListener: AdapterShowListener?
        get() = cachedAd.showListener
        set(value) {
            cachedAd.showListener = value
        }

    override fun load() {
        val bidResult = cachedAd.bidResult
        val adView = cachedAd.view
        // Both values must be present. bidResult comes from a completed bid, and view is set once
        // a load has started.
        if (bidResult != null && adView != null) {
            view = adView
            loadListener?.onLoaded(AdapterLoadInfo(subNetwork = bidResult.networkName, creativeId = bidResult.creativeId))
        } else {
            // A missing view or bid result is reported as Unexpected; no new load is attempted.
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun destroy() {
        // Whether the MAX view is actually destroyed depends on the network's banner destroy flag.
        cachedAd.destroy()
    }
}
