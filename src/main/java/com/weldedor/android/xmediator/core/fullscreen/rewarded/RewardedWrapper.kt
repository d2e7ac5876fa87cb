/*
 * Adapts a Rewarded ad to the FullscreenWrapper contract. The init block sets the ad's listener to
 * an object that relays each ad event to the auto-loading listener, the event notifier or both,
 * tagging notifier calls with placementId. A reward adds an earned-reward event, which only the
 * notifier receives. The show, destroy, isReady and load methods simply delegate to the wrapped
 * ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.rewarded

import android.app.Activity
import com.drabenex.xmediator.core.api.Rewarded
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.RewardedAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper
import com.weldedor.android.xmediator.core.fullscreen.onEarnedReward

internal class RewardedWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<RewardedAds.Listener>,
    override val ad: Rewarded,
) : FullscreenWrapper<Rewarded> {
    init {
        // Replaces whatever listener the ad had, so events from loads begun through this wrapper
        // are relayed.
        ad.listener =
            object : Rewarded.Listener {
                override fun onLoaded(loadResult: LoadResult) {
                    // The auto-loading listener is updated before the notifier reports the load
                    // for placementId.
                    autoLoadingFullscreenListener.onLoaded(loadResult)
                    eventNotifier.onLoaded(placementId, loadResult)
                }

                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                    // Only the auto-loading listener learns of the failure. Neither loadError nor
                    // loadResult is kept, and the notifier sees no event.
                    autoLoadingFullscreenListener.onFailedToLoad()
                }

                override fun onShowed() {
                    eventNotifier.onShowed(placementId)
                }

                override fun onFailedToShow(showError: ShowError) {
                    autoLoadingFullscreenListener.onFailedToShow()
                    eventNotifier.onFailedToShow(placementId, showError)
                }

                override fun onEarnedReward() {
                    // This goes through the imported onEarnedReward, called on the notifier. The
                    // auto-loading listener is not involved.
                    eventNotifier.onEarnedReward(placementId)
                }

                override fun onDismissed() {
                    // A dismissal reaches the auto-loading listener first, then the notifier.
                    autoLoadingFullscreenListener.onDismissed()
                    eventNotifier.onDismissed(placementId)
                }

                override fun onImpression(impressionData: ImpressionData) {
                    eventNotifier.onImpression(placementId, impressionData)
                }

                override fun onClicked() {
                    eventNotifier.onClicked(placementId)
                }
            }
    }

    override fun show(
        activity: Activity,
        adSpace: String?,
    ) {
        // A non-null adSpace is passed on. With null, the one-argument overload is called, so
        // show(activity, null) becomes ad.show(activity).
        if (adSpace != null) {
            ad.show(activity, adSpace)
        } else {
            ad.show(activity)
        }
    }

    override fun destroy() {
        ad.destroy()
    }

    override fun isReady(): Boolean {
        return ad.isReady()
    }

    override fun load() {
        ad.load()
    }
}
