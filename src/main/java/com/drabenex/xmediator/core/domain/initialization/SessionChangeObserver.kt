package com.drabenex.xmediator.core.domain.initialization

/**
 * Told when InitConfiguration starts a new session.
 */
internal fun interface SessionChangeObserver {
    /**
     * Runs from onStart after the new session is already in place.
     */
    fun onSessionChanged()
}
