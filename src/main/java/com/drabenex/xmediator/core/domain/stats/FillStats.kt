package com.drabenex.xmediator.core.domain.stats

/**
 * One filled waterfall: the placement, its ad type, the network that filled and its eCPM and
 * load time.
 */
internal data class FillStats(
    val placementId: String,
    val auctionType: String,
    val adProviderName: String,
    val cpm: Float,
    val loadTimeMs: Long,
)
