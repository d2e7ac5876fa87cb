/*
 * Adapts a held ad to the InterstitialAdapter contract by forwarding readiness, destruction,
 * showing and the show listener to the ad in the AdHolder. onLoad starts no request; it only
 * reports whether the held ad is already ready.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal class AppLovinInterstitialAdapter(
    params: AppLovinAdapterParams,
) : InterstitialAdapter() {

    internal val state: AdHolder = params.holder

    override fun isReady() = state.ad.isReady()

    override fun onDestroy() {
        state.ad.destroy()
    }

    override fun onLoad() {
        if (isReady()) {
            // Sub-network and creative id are reported only when a bid result exists; otherwise an empty
            // load info is sent.
            loadListener?.onLoaded(
                state.bidResult?.let { AdapterLoadInfo(subNetwork = it.networkName, creativeId = it.creativeId) }
                    ?: AdapterLoadInfo()
            )
        } else {
            // No load or retry is attempted here, so an ad that is not ready yet always yields
            // Unexpected.
            loadListener?.onFailedToLoad(AdapterLoadError.Unexpected)
        }
    }

    override fun onShowed(activity: Activity) {
        state.ad.show(activity)
    }

    /**
     * The listener is stored on the held ad, not in this adapter, so callbacks raised by that ad
     * reach whoever set it here.
     */
    override var showListener: AdapterShowListener?
        get() = state.ad.showListener
        set(value) {
            state.ad.showListener = value
        }
}
