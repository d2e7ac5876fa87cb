/*
 * Adds the reward callback to the fullscreen callbacks, keyed by placement.
 */
package com.weldedor.android.xmediator.unityproxy.fullscreen

interface UnityRewardedAdsListener : UnityFullScreenListener {
    fun onEarnedReward(placementId: String)
}
