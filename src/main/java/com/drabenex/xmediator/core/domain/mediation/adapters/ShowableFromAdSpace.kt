/*
 * Contract for showing an ad on an Activity for a named ad space.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import android.app.Activity

interface ShowableFromAdSpace {

    fun onShowed(activity: Activity, adSpace: String)
}
