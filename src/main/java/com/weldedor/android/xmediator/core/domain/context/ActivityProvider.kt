package com.weldedor.android.xmediator.core.domain.context

import android.app.Activity

/**
 * Gives the activity ads are shown from, or null when there is none.
 */
internal interface ActivityProvider {
    /**
     * Callers must handle null, because the activity can be gone.
     */
    fun provide(): Activity?
}
