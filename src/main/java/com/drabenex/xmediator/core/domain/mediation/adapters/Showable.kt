/*
 * Implemented by adapters that can be shown; LoadedAd reads isReady through it and sets
 * showListener before calling show.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener

interface Showable {

    var showListener: AdapterShowListener?

    fun show(activity: Activity)

    fun isReady(): Boolean
}
