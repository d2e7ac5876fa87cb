/*
 * Everything needed to load one MAX banner: ad unit, optional placement, size, log category and
 * local extras. All the flags default to false, so a request needs only the first four values.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.domain.banner.BannerSize
import com.drabenex.xmediator.core.utils.logging.Category

internal data class BannerBidRequest(
    val adUnitId: String,
    val placement: String?,
    val bannerSize: BannerSize,
    val logTag: Category,
    val localExtraParams: Map<String, Any> = emptyMap(),
    val isVideo: Boolean = false,
    val thirdPartyBiddingBypass: Boolean = false,
    val adaptiveBanner: Boolean = false,
    val collapsibleBanner: Boolean = false,
    val disableAutoRetries: Boolean = false,
)
