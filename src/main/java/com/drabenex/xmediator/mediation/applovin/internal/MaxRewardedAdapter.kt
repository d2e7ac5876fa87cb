/*
 * Presents an already cached rewarded ad to the core as a RewardedAdapter, delegating readiness,
 * showing, listeners and teardown to the holder's callbacks. onLoad issues no request: it reports
 * loaded or an Unexpected failure depending on whether the cached ad is ready at that moment.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.rewarded.RewardedAdapter

internal class MaxRewardedAdapter(params: RewardedAdapterParams) : RewardedAdapter() {

    private val holder: CachedRewardedAd = params.cachedAd
    /**
     * Destroying the callbacks also releases their claim on the ad unit, letting another load use
     * it.
     */
    override fun onDestroy() {
        holder.callbacks.destroy()
    }

    override fun onLoad() {
        if (isReady()) {
            loadListener?.onLoaded(
                holder.bidResult?.run { AdapterLoadInfo(creativeId = creativeId, subNetwork = networkName) } ?: AdapterLoadInfo()
            )
        } else {
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onShowed(activity: Activity) {
        holder.callbacks.show(activity)
    }

    override fun isReady(): Boolean =
        holder.callbacks.isReady()

    /**
     * The listener lives on the callbacks object, so SDK events reach whatever the core sets here.
     */
    override var showListener: AdapterShowListener?
        get() = holder.callbacks.showListener
        set(value) {
            holder.callbacks.showListener = value
        }

    override var rewardListener: RewardListener?
        get() = holder.callbacks.rewardListener
        set(value) {
            holder.callbacks.rewardListener = value
        }
}
