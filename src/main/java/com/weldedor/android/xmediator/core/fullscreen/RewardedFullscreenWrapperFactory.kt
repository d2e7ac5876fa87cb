/*
 * Creates rewarded wrappers, each owning a new Rewarded ad for the placement and reporting to the
 * shared rewarded notifier and the autoloading listener.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Rewarded
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.fullscreen.rewarded.RewardedWrapper

class RewardedFullscreenWrapperFactory(private val eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>) :
    FullscreenWrapperFactory<Rewarded> {
    /**
     * The notifier passed in is the rewarded one, which also offers onEarnedReward.
     */
    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<Rewarded> = RewardedWrapper(
        placementId,
        autoLoadingFullscreenListener,
        eventNotifier,
        Rewarded.create(placementId)
    )
}
