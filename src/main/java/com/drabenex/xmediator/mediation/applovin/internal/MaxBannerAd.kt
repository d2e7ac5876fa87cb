/*
 * Wraps the CachedBannerAd that made the bid, for the adapter that serves it.
 */
package com.drabenex.xmediator.mediation.applovin.internal

internal class MaxBannerAd(val cachedAd: CachedBannerAd)
