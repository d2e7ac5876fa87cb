package com.drabenex.xmediator.core.domain.rewarded

/**
 * Adapter-side reward callback, called once the network grants the reward.
 */
interface RewardListener {

    fun onEarnReward()
}
