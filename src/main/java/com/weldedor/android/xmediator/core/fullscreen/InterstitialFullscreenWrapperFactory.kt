/*
 * Creates interstitial wrappers, each owning a new Interstitial ad for the placement and reporting
 * to the shared interstitial notifier and the autoloading listener.
 */
package com.weldedor.android.xmediator.core.fullscreen

import com.drabenex.xmediator.core.api.Interstitial
import com.weldedor.android.xmediator.core.api.InterstitialAds
import com.weldedor.android.xmediator.core.fullscreen.interstitial.InterstitialWrapper

class InterstitialFullscreenWrapperFactory(private val eventNotifier: FullscreenEventNotifier<InterstitialAds.Listener>) :
    FullscreenWrapperFactory<Interstitial> {
    /**
     * Called on every autoload cycle, so each load gets a fresh ad instance.
     */
    override fun create(
        placementId: String,
        autoLoadingFullscreenListener: AutoLoadingFullscreenListener
    ): FullscreenWrapper<Interstitial> = InterstitialWrapper(
        placementId,
        autoLoadingFullscreenListener,
        eventNotifier,
        Interstitial.create(placementId)
    )
}
