/*
 * Bundles what is needed to resolve one waterfall: the waterfall itself, its adapter
 * configurations, the results of an earlier pass, which may be absent, and the placement, ad type,
 * custom properties and phase type. As a data class it compares and copies field by field.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities

import com.drabenex.xmediator.core.api.entities.CustomProperties
import com.drabenex.xmediator.core.domain.waterfall.actions.WaterfallInstancesResult
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.PhaseType
import com.drabenex.xmediator.core.domain.waterfall.entities.result.Waterfall

internal data class WaterfallResolveData(
    val waterfall: Waterfall,
    val instances: List<WaterfallAdapterConfiguration>,
    val previousResults: WaterfallInstancesResult?,
    val placementId: String,
    val adType: AdType,
    val customProperties: CustomProperties,
    val waterfallType: PhaseType
)
