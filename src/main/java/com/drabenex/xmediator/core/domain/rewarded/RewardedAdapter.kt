package com.drabenex.xmediator.core.domain.rewarded

import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable

/**
 * Base for rewarded adapters: the interstitial lifecycle plus the reward listener.
 */
abstract class RewardedAdapter : InterstitialAdapter(), Rewardable {

    /**
     * Starts null; LoadedAd sets it before the ad shows.
     */
    override var rewardListener: RewardListener? = null
}
