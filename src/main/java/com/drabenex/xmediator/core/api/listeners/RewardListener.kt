package com.drabenex.xmediator.core.api.listeners

/**
 * XMediator listener for the reward of a rewarded ad.
 *
 */
interface RewardListener {

    /**
     * Indicates the user has earned the reward.
     */
    fun onEarnedReward()
}
