/*
 * Logs messages for one ad type and id: it picks a category from the ad type string, prefixes each
 * message with the id in parentheses, and routes it to the XMediatorLogger method for the
 * verbosity.
 */
package com.drabenex.xmediator.core.utils.logging

import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType

class AdTypeLogger(
    private val adType: String,
    private val uuid: String,
) {
    fun log(verbosity: Level, message: () -> String) {
        // Known ad types use their predefined category; anything else gets its own
        val category = when (adType) {
            AdType.BANNER.longName -> Category.Banner
            AdType.INTERSTITIAL.longName -> Category.Interstitial
            AdType.REWARDED.longName -> Category.Rewarded
            AdType.APP_OPEN.longName -> Category.AppOpen
            else -> Category(adType)
        }
        // Level.NONE drops the message. In the other branches, message() is called only inside the
        // lambda passed on, so it runs only when that lambda is evaluated.
        when (verbosity) {
            Level.NONE -> Unit
            Level.DEBUG -> XMediatorLogger.debug(category) { "($uuid) ${message()}" }
            Level.INFO -> XMediatorLogger.info(category) { "($uuid) ${message()}" }
            Level.WARN -> XMediatorLogger.warning(category) { "($uuid) ${message()}" }
            Level.ERROR -> XMediatorLogger.error(category) { "($uuid) ${message()}" }
        }
    }
}
