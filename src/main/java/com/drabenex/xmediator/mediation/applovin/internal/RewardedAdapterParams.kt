/*
 * Exposes the CachedRewardedAd whose loaded ad a rewarded adapter shows.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal interface RewardedAdapterParams {
    val cachedAd: CachedRewardedAd
}
