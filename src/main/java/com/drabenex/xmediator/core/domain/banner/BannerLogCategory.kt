/*
 * Adds three banner logging categories. banner reuses Category.Banner; the other two are built
 * anew on every access.
 */
package com.drabenex.xmediator.core.domain.banner

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.banner: Category
    get() = Category.Banner

internal val Category.Companion.bannerLifecycle: Category
    get() = Category("BANNER-LIFECYCLE")

internal val Category.Companion.ViewabilityLog: Category
    get() = Category("VIEWABILITY")
