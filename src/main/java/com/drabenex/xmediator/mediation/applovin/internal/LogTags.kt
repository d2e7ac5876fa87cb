/*
 * Log categories for the AppLovin and MAX adapters. The three in LogTags are fixed instances, and
 * appLovin and maxAdapter return two of those same instances. The other Category extensions build
 * a new Category with a fixed marker on every read.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import com.drabenex.xmediator.core.utils.logging.Category

internal object LogTags {
    val TAG = Category("APPLOVIN")
    val MAX_TAG = Category("MAX")
    val rewarded = Category("APPLOVIN-REWARDED")
}

internal val Category.Companion.appLovin: Category
    get() = LogTags.TAG

internal val Category.Companion.maxAdapter: Category
    get() = LogTags.MAX_TAG

internal val Category.Companion.maxPostbid: Category
    get() = Category("MAX-POSTBID")

internal val Category.Companion.mediation: Category
    get() = Category("MAX-MEDIATION")

internal val Category.Companion.aps: Category
    get() = Category("MAX-APS")

internal val Category.Companion.appLovinWaterfall: Category
    get() = Category("MAX-WATERFALL")

internal val Category.Companion.adEventTag: Category
    get() = Category("MAX-AD-EVENT")

internal val Category.Companion.debugTag: Category
    get() = Category("MAX-DEBUG")
