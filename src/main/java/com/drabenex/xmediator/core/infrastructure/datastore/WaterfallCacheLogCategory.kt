package com.drabenex.xmediator.core.infrastructure.datastore

import com.drabenex.xmediator.core.utils.logging.Category

internal object WaterfallCacheLogCategory {
    val TAG = Category("WATERFALL-CACHE")
}
