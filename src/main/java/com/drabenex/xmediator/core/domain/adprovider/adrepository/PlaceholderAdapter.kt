/*
 * Adapter that never loads or displays an ad. load and destroy do nothing, and show only reports
 * ShowErrors.placeholderError to the show listener, if one is set, without using the activity.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository

import android.app.Activity
import com.drabenex.xmediator.core.domain.adprovider.adrepository.utils.ShowErrors
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.rewarded.RewardListener

internal class PlaceholderAdapter : Loadable, Showable, Rewardable {
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    override var rewardListener: RewardListener? = null
    override fun load() = Unit
    override fun show(activity: Activity) {
        showListener?.onFailedToShow(ShowErrors.placeholderError)
    }

    /**
     * Since this always returns true, any readiness check lets the adapter reach show, where it
     * fails through the listener instead of displaying anything.
     */
    override fun isReady(): Boolean = true
    override fun destroy() = Unit
}
