package com.weldedor.android.xmediator.core.debuggingsuite.shared.domain

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Watches for the gesture that offers to open the debugging suite over the app's screens.
 */
interface GestureDetector {
    /**
     * Takes the activity weakly, so the detector never keeps a finished screen alive.
     */
    fun start(activity: WeakReference<Activity>)
}
