/*
 * Mutable holder for an obstructing view's class, parent class and content description.
 */
package com.drabenex.xmediator.core.domain.banner.impressiontracking

data class ObstructingViewInfo(
    var className: String? = null,
    var parentClassname: String? = null,
    var contentDescription: String? = null,
)
