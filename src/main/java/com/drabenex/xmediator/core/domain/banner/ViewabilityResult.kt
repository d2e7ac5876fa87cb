package com.drabenex.xmediator.core.domain.banner

/**
 * Viewable: enough of the ad is on screen and unobstructed; Visible: shown but below that;
 * Unknown: the view is not shown.
 */
enum class ViewabilityResult {
    /**
     * Unknown means the view is not shown; it does not mean the check failed.
     */
    Viewable,
    Visible,
    Unknown,
}
