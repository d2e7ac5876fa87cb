/*
 * Adapts an AppOpen ad to the FullscreenWrapper contract. Construction installs a listener on the
 * ad that relays each ad event to the auto-loading listener, the event notifier or both, and
 * notifier calls carry placementId. The show, destroy, isReady and load methods pass straight
 * through to the wrapped ad.
 */
package com.weldedor.android.xmediator.core.fullscreen.appopen

import android.app.Activity
import com.drabenex.xmediator.core.api.AppOpen
import com.drabenex.xmediator.core.api.entities.ImpressionData
import com.drabenex.xmediator.core.api.entities.LoadError
import com.drabenex.xmediator.core.api.entities.LoadResult
import com.drabenex.xmediator.core.api.entities.ShowError
import com.weldedor.android.xmediator.core.api.AppOpenAds
import com.weldedor.android.xmediator.core.fullscreen.AutoLoadingFullscreenListener
import com.weldedor.android.xmediator.core.fullscreen.FullscreenEventNotifier
import com.weldedor.android.xmediator.core.fullscreen.FullscreenWrapper

internal class AppOpenWrapper(
    placementId: String,
    autoLoadingFullscreenListener: AutoLoadingFullscreenListener,
    eventNotifier: FullscreenEventNotifier<AppOpenAds.Listener>,
    override val ad: AppOpen,
) : FullscreenWrapper<AppOpen> {
    init {
        // Set during construction, so events from any load started through this wrapper are
        // relayed.
        ad.listener =
            object : AppOpen.Listener {
                override fun onLoaded(loadResult: LoadResult) {
                    // The auto-loading listener sees a load before the notifier reports it for
                    // placementId.
                    autoLoadingFullscreenListener.onLoaded(loadResult)
                    eventNotifier.onLoaded(placementId, loadResult)
                }

                // Only the auto-loading listener is told. loadError and loadResult go no further,
                // so the notifier gets no event for a failed load.
                override fun onFailedToLoad(loadError: LoadError, loadResult: LoadResult?) {
                    autoLoadingFullscreenListener.onFailedToLoad()
                }

                // Shows, impressions and clicks go to the notifier only, so the auto-loading
                // listener does not react to them.
                override fun onShowed() {
                    eventNotifier.onShowed(placementId)
                }

                override fun onFailedToShow(showError: ShowError) {
                    autoLoadingFullscreenListener.onFailedToShow()
                    eventNotifier.onFailedToShow(placementId, showError)
                }

                override fun onDismissed() {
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
        // A null adSpace selects the one-argument overload: show(activity, null) calls
        // ad.show(activity), while show(activity, "x") passes "x" on.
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
