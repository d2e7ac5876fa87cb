package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import android.app.Application
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import java.lang.ref.WeakReference

/**
 * An ad that loads once; the result arrives through loadListener.
 */
interface Loadable {

    /**
     * Set before load, since the result arrives only through this listener.
     */
    var loadListener: LoadableListener?

    fun load()

    /**
     * destroy frees the ad; cancel only abandons a pending load.
     */
    fun destroy()

    /**
     * Called when the waiting load is abandoned; adapters that can stop a pending load override it.
     */
    fun cancel(application: Application, activityReference: WeakReference<Activity>) = Unit
}
