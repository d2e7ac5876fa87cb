/*
 * Adds one more event to the interstitial ones: the user earned the reward.
 */
package com.drabenex.android.xmediator.unityproxy.rewarded

import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener

interface UnityRewardedListener : UnityInterstitialListener {
    fun onEarnedReward()
}
