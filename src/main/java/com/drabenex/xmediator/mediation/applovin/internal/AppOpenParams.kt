/*
 * Settings for one post-bid MAX app open load: the ad unit, the log category, local extras, and
 * whether MAX auto retries are disabled.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

internal data class AppOpenParams(
    val adUnitId: String,
    val logTag: Category,
    val localExtraParams: Map<String, Any>,
    val disableAutoRetries: Boolean,
)
