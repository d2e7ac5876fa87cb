/*
 * Pairs a loaded adapter with the load result produced for it.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable

internal data class CacheLoadInfo(
    val adapter: Loadable,
    val internalLoadResult: LoadResult2,
)
