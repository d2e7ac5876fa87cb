package com.drabenex.xmediator.mediation.applovin.internal

/**
 * A post-bid instance's settings; slotId is the APS slot ("aps_slot_id") and adSpace the
 * placement.
 */
internal data class AdConfig(
    val adUnitId: String,
    val adSpace: String?,
    val slotId: String?,
    val enableXMediatorAutoRefresh: Boolean,
    val disableAutoRetryFix: Boolean,
    val adaptiveBanner: Boolean = false,
    val collapsibleBanner: Boolean = false,
)
