/*
 * Adapts a fixed waterfall load result to the ResultInfo interface and returns the same instance
 * from every getResult call.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

import com.drabenex.xmediator.core.domain.waterfall.entities.result.ResultInfo
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallLoadResult

internal class LoadResultViewable(private val loadResult: WaterfallLoadResult) : ResultInfo {
    override fun getResult(): WaterfallLoadResult = loadResult
}
