/*
 * Wraps an AppLovinInterstitialAd in InterstitialAdapter's hooks. Readiness, showing and destroy
 * pass straight through. onLoad turns the ad's load callback into loadListener calls carrying the
 * filling network and creative id. Show events go to the wrapped ad's showListener.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

/**
 * Post-bid MAX interstitial: loads the ad for its ad unit and shows it.
 */
internal class InterstitialAdapterImpl(private val ad: AppLovinInterstitialAd) : InterstitialAdapter() {

    /**
     * Stored on the wrapped ad, so its show callbacks use whatever listener is set here.
     */
    override var showListener: AdapterShowListener?
        get() = ad.showListener
        set(value) {
            ad.showListener = value
        }

    override fun isReady(): Boolean = ad.isReady()

    override fun onLoad() {
        ad.loadAd(object : AppLovinInterstitialAd.InterstitialLoadCallback {
            override fun onLoaded(ad: MaxAd) {
                loadListener?.onLoaded(AdapterLoadInfo(subNetwork = ad.networkName, creativeId = ad.creativeId))
            }

            // The ad's RequestFailed error reaches loadListener unchanged.
            override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun onShowed(activity: Activity) {
        ad.show(activity)
    }

    override fun onDestroy() {
        ad.destroy()
    }
}
