/*
 * Carries one resolved waterfall as a plain data class: the ordered adapter configurations to try,
 * an optional fast-impression set, confidence threshold and timeout, auto-refresh settings and a
 * nullable next phase. Equality, hashing and copy come from the data class.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.banner.AutoRefresh
import com.drabenex.xmediator.core.domain.waterfall.entities.AdLifecycle
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration

internal data class Waterfall(
    val id: String,
    val adLifecycle: AdLifecycle,
    val instances: ArrayList<WaterfallAdapterConfiguration>,
    val fastImpressionInstances: ArrayList<WaterfallAdapterConfiguration>?,
    val confidenceThreshold: Int,
    val confidenceTimeout: Long,
    val autoRefresh: AutoRefresh,
    val notifyParams: Map<String, Any>?,
    val nextPhase: NextPhase?,
    val serverBidsInstanceCaching: Boolean,
    val waterfallInfo: WaterfallInfo,
)
