package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * The load result of one waterfall run is InternalLoadResult; its callers know it under these
 * names too.
 */
typealias LoadResult2 = InternalLoadResult

typealias WaterfallLoadResult = InternalLoadResult

typealias AdLoadResult = InternalLoadResult

typealias ResultInformation2 = InternalLoadResult
