package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle

/**
 * Result of a waterfall request. Both instance lists are mutable ArrayLists, so whoever holds this
 * value can change them; fastImpressionInstances and nextPhase may be absent.
 */
internal data class Waterfall(
    val id: String,
    val adLifecycle: AdLifecycle,
    val instances: ArrayList<CacheableConfiguration>,
    val fastImpressionInstances: ArrayList<CacheableConfiguration>?,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutoRefresh,
    val notifyParams: Map<String, Any>?,
    val nextPhase: NextPhase?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo,
)
