/*
 * Adapts an Interstitial ad to the FullscreenWrapper contract. The init block replaces the ad's
 * listener with a relay that sends every ad event on, keyed by placementId. Load, dismiss and
 * show-failure events reach the auto-loading listener first and then the event notifier. The
 * remaining events reach only one of the two. The other methods delegate directly to the ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.api.Interstitial
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper

internal class InterstitialWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>,
    override val ad: Interstitial,
) : FullscreenWrapper<Interstitial> {
    init {
        // Installed before the wrapper can be used, so no event from a load it starts is missed.
        ad.listener =
            object : Interstitial.Listener {
                override fun onLoaded(loadResult: LoadResult) {
                    autoLoadingFullscreenListener.onLoaded(loadResult)
                    eventNotifier.onLoaded(placementId, loadResult)
                }

                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                    // Only the auto-loading listener is told, and neither the error nor the
                    // partial result is passed to it. No notifier event follows a failed load.
                    autoLoadingFullscreenListener.onFailedToLoad()
                }

                override fun onShowed() {
                    eventNotifier.onShowed(placementId)
                }

                override fun onFailedToShow(showError: ShowError) {
                    // Ordering is the same as for onLoaded and onDismissed: auto-loading state is
                    // updated before the notifier reports the failure.
                    autoLoadingFullscreenListener.onFailedToShow()
                    eventNotifier.onFailedToShow(placementId, showError)
                }

                override fun onDismissed() {
                    autoLoadingFullscreenListener.onDismissed()
                    eventNotifier.onDismissed(placementId)
                }

                // Impressions and clicks are only reported through the notifier, with the
                // placementId captured at construction.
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
        // The adSpace is forwarded only when present. A call with null uses the overload that
        // takes just the activity.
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
