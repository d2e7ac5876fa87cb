package com.drabenex.xmediator.core.domain.segmentation.stats

import com.drabenex.xmediator.core.domain.initialization.SessionChangeObserver as InitSessionChangeObserver

/**
 * Starts the stored row of each new session.
 */
internal class SessionChangeObserver(private val service: SegmentationService) : InitSessionChangeObserver {
    /**
     * The init interface is imported under an alias because both types share one name.
     */
    override fun onSessionChanged() = service.startSession()
}
