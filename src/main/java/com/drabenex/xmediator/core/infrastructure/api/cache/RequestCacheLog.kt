/*
 * Adds a `cache` accessor on Category's companion that returns the REQUEST-CACHE log category.
 */
package com.drabenex.xmediator.core.infrastructure.api.cache

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.cache: Category
    get() = RequestCacheLogCategory.TAG
