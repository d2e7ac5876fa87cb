/*
 * Exposes the POSTBID category as Category.waterfallLogging.
 */
package com.drabenex.xmediator.core.domain.waterfall.logging

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.waterfallLogging: Category
    get() = WaterfallLogCategory.TAG
