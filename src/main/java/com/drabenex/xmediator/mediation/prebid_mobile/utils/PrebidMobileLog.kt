/*
 * The Prebid Mobile log category, built anew on each read.
 */
package com.drabenex.xmediator.mediation.prebid_mobile.utils

import com.drabenex.xmediator.core.utils.logging.Category

internal val Category.Companion.prebidMobile: Category
    get() = Category("PREBID-MOBILE")
