package com.drabenex.xmediator.core.domain.waterfall.entities.result

/**
 * The load result of one waterfall run is InternalLoadResult; its callers know it under these
 * names too.
 */
internal typealias LoadResult2 = InternalLoadResult

/**
 * Aliases only: all four names are the same type, so values pass between them without conversion.
 */
internal typealias WaterfallLoadResult = InternalLoadResult

internal typealias AdLoadResult = InternalLoadResult

internal typealias ResultInformation2 = InternalLoadResult
