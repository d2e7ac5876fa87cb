/*
 * Collects a waterfall run: every instance's result, the winning instance's info and BidInfo, and
 * its success result.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterLoadResult2

internal data class WaterfallInstancesResult(
    val internalInstancesResult: List<AdapterLoadResult2>,
    val instanceSuccess: AdapterLoadResult2.AdapterInfo?,
    val instanceSuccessResolutionInfo: BidInfo?,
    val successAdapterResult: AdapterLoadResult.Success?
) {
    /**
     * Computed on each read; null whenever successAdapterResult is null.
     */
    val successLoadable: Loadable?
        get() = successAdapterResult?.adapter
}
