/*
 * String identifiers for the three LevelPlay ad formats.
 */
package com.drabenex.xmediator.mediation.levelplay

object LevelPlayAdFormat {
    const val Banner = "banner"
    const val Interstitial = "interstitial"
    const val Rewarded = "rewarded_video"
}
