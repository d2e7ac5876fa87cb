/*
 * Pairs one Loadable with its InternalLoadResult to satisfy the LoadableResult interface.
 */
package com.drabenex.xmediator.core.domain.adprovider.waterfall

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult
import com.drabenex.xmediator.core.domain.waterfall.entities.result.InternalLoadResult

internal class LoadableWithResult(
    private val loadable: Loadable,
    private val loadResult: InternalLoadResult,
) : LoadableResult {

    override fun getFirstLoadable() = loadable

    override fun getResult() = loadResult

    /**
     * Returns the same loadable as getFirstLoadable, so both accessors share one instance.
     */
    override fun getSecondLoadable() = loadable
}
