/*
 * Supplies the CachedRewardedAd that bid as rewarded adapter parameters.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal class MaxRewardedAd(override val cachedAd: CachedRewardedAd) : RewardedAdapterParams
