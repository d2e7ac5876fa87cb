/*
 * Wraps a marker string that names a log category. Equality compares the marker, so
 * Category("BANNER") equals Category.Banner; only Default is visible outside the module.
 */
package com.drabenex.xmediator.core.utils.logging

@OptIn(ExperimentalStdlibApi::class)
@JvmExposeBoxed
@JvmInline
value class Category(
    val marker: String,
) {
    companion object {
        val Default = Category("DEFAULT")
        internal val Prebid = Category("PREBID")
        internal val Banner = Category("BANNER")
        internal val Interstitial = Category("INTERSTITIAL")
        internal val Rewarded = Category("REWARDED")
        internal val AppOpen = Category("APPOPEN")
    }
}
