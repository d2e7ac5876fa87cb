/*
 * Adapts RewardedLoadCallbacks to RewardedAdapter. The show and reward listeners live on the
 * callbacks object, so its events reach whatever listeners are set here. Readiness, showing and
 * destroy pass straight through. onLoad turns the load callback into loadListener calls carrying
 * the filling network and creative id.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

/**
 * Post-bid MAX rewarded ad: loads the ad for its ad unit and shows it; the reward comes from MAX.
 */
internal class RewardedAdapterImpl(private val callbacks: RewardedLoadCallbacks) : RewardedAdapter() {

    override var showListener: AdapterShowListener?
        get() = callbacks.showListener
        set(value) {
            callbacks.showListener = value
        }

    /**
     * Rewards are delivered through this listener on the callbacks object, separately from
     * showListener.
     */
    override var rewardListener: RewardListener?
        get() = callbacks.rewardListener
        set(value) {
            callbacks.rewardListener = value
        }

    override fun isReady(): Boolean = callbacks.isReady()

    override fun onLoad() {
        callbacks.loadAd(object : RewardedLoadCallbacks.RewardedLoadListener {
            override fun onLoaded(ad: MaxAd) {
                loadListener?.onLoaded(AdapterLoadInfo(subNetwork = ad.networkName, creativeId = ad.creativeId))
            }

            // The RequestFailed error from the callbacks reaches loadListener unchanged.
            override fun onLoadFailed(error: AdapterLoadError.RequestFailed) {
                loadListener?.onFailedToLoad(error)
            }
        })
    }

    override fun onShowed(activity: Activity) {
        callbacks.show(activity)
    }

    /**
     * Releasing the ad is left entirely to the callbacks object.
     */
    override fun onDestroy() {
        callbacks.destroy()
    }
}
