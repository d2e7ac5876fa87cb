/*
 * Holds optional cache information for a waterfall result, null by default.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

internal data class WaterfallInfo(val cacheInfo: String? = null)
