package com.drabenex.xmediator.core.domain.banner

/**
 * How much of a banner must be on screen to count as viewable: a number of pixels, or a ratio of
 * its area.
 */
sealed class ViewabilityArea {

    data class Pixels(val value: Long) : ViewabilityArea()

    data class Ratio(val value: Float) : ViewabilityArea()
}
