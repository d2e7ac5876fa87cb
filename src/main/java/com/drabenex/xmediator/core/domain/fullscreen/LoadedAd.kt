package com.drabenex.xmediator.core.domain.fullscreen

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Rewardable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.rewarded.RewardListener
import com.drabenex.xmediator.core.domain.waterfall.entities.result.LoadableResult

/**
 * The waterfall's winning adapter, ready to be shown.
 */
internal class LoadedAd(val waterfallResult: LoadableResult) {

    /**
     * Null when the first loadable is missing or not Showable; the calls below then do nothing.
     */
    private val showable get() = waterfallResult.firstLoadable as? Showable

    var showListener: AdapterShowListener?
        get() = showable?.showListener
        set(value) {
            showable?.showListener = value
        }

    var rewardListener: RewardListener?
        get() = (waterfallResult.firstLoadable as? Rewardable)?.rewardListener
        set(value) {
            (waterfallResult.firstLoadable as? Rewardable)?.rewardListener = value
        }

    /**
     * False when there is no Showable.
     */
    fun isReady(): Boolean = showable?.isReady() == true

    /**
     * The ad is taken (secondLoadable: an ad repository result swaps its placeholder for the cached
     * ad there) and the listeners moved over to it before it shows. Adapters that take an ad space
     * get it; the others show without it.
     */
    fun show(activity: Activity, adSpace: String?) {
        // Read before secondLoadable is taken, which may put a different ad in place; writing them
        // back below moves them onto that ad.
        val show = showListener
        val reward = rewardListener
        val loadable = waterfallResult.secondLoadable
        showListener = show
        rewardListener = reward
        if (adSpace != null && loadable is ShowableFromAdSpace) {
            loadable.onShowed(activity, adSpace)
        } else {
            showable?.show(activity)
        }
    }

    fun destroy() {
        // Destroys only the first loadable; a missing one is skipped.
        waterfallResult.firstLoadable?.destroy()
    }
}
