package com.drabenex.xmediator.core.domain.waterfall.entities.request

/**
 * value is the name sent to the backend (the x3m-adtype header, stats keys); longName is the one
 * used in logs.
 */
enum class AdType(val value: String, val longName: String) {
    /**
     * Renaming an entry is harmless; changing value changes what the backend receives.
     */
    APP_OPEN("app_open", "AppOpen"),
    BANNER("banner", "Banner"),
    INTERSTITIAL("interstitial", "Interstitial"),
    REWARDED("rewarded", "Rewarded"),
}
