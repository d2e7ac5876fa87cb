/*
 * Log category shortcuts on Category's companion. waterfall reuses WaterfallLogging.TAG, while
 * waterfallActions builds a new Category on every read.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.waterfall: Category
    get() = WaterfallLogging.TAG

internal val Category.Companion.waterfallActions: Category
    get() = Category("WATERFALL-ACTIONS")
