package com.drabenex.xmediator.core.domain.banner

/**
 * Whether the banner view is attached and shown on screen.
 */
enum class ViewVisibility {
    /**
     * Hidden covers a detached view as well as one that is off screen.
     */
    Shown,
    Hidden,
}
