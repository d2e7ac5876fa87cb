/*
 * Adds the rewarded-only earned-reward event and delivers it through the same executor as the
 * other events.
 */
@file:JvmName("FullscreenEventNotifierKt")

package com.weldedor.android.xmediator.core.fullscreen

import com.weldedor.android.xmediator.core.api.RewardedAds

fun FullscreenEventNotifier<RewardedAds.Listener>.onEarnedReward(placementId: String) {
    runOnMainThread { listeners.forEach { it.onEarnedReward(placementId) } }
}
