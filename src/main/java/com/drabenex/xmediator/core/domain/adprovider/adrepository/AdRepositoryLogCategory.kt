/*
 * Adds the AD-CACHE and CACHE-REPORT logging categories, each built anew on every access.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.adCache: Category
    get() = Category("AD-CACHE")

internal val Category.Companion.cacheReport: Category
    get() = Category("CACHE-REPORT")
