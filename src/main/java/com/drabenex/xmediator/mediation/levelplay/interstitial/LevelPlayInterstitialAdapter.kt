/*
 * Adapts a LevelPlay interstitial ad to the mediation layer's interstitial contract, with loading,
 * showing with or without an ad space, readiness checks and teardown. onLoad sets the APS data for
 * the slot, builds the ad with an optional bid floor, attaches the inner Listener and starts the
 * load. The same Listener is also registered globally for impression data. The auction id it
 * stores is what links those global impression events back to this ad. Load, show and impression
 * callbacks are passed on to whichever base-class listeners are attached.
 */
package com.drabenex.xmediator.mediation.levelplay.interstitial

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.levelplay.LevelPlayLoadParams
import com.drabenex.xmediator.mediation.levelplay.ecpm
import com.drabenex.xmediator.mediation.levelplay.levelPlay
import com.drabenex.xmediator.mediation.levelplay.toAdapterImpressionInfo
import com.drabenex.xmediator.mediation.levelplay.toExtrasMap
import com.drabenex.xmediator.mediation.levelplay.aps.LevelPlayMediationAPS
import com.unity3d.mediation.LevelPlay
import com.unity3d.mediation.LevelPlayAdError
import com.unity3d.mediation.LevelPlayAdInfo
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAd
import com.unity3d.mediation.interstitial.LevelPlayInterstitialAdListener

class LevelPlayInterstitialAdapter(private val loadParams: LevelPlayLoadParams) :
    InterstitialAdapter(), ShowableFromAdSpace {

    /**
     * Stays null until onLoad and becomes null again after onDestroy; every use is a null-safe
     * call, so showing before a load does nothing and isReady reports false.
     */
    private var interstitial: LevelPlayInterstitialAd? = null
    private val listener = Listener()
    /**
     * Auction id of the ad loaded last, used to pick this ad's events out of the global impression
     * stream.
     */
    private var auctionId: String? = null

    /**
     * One instance serves as both the ad listener and the global impression listener, so the same
     * object can be registered and later removed in onDestroy.
     */
    private inner class Listener : LevelPlayInterstitialAdListener,
        LevelPlayImpressionDataListener {

        override fun onAdLoaded(adInfo: LevelPlayAdInfo) {
            // Stored before notifying the load listener so an impression that follows can already
            // be matched.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoaded: $adInfo" }
            // Passes on the serving sub-network and the eCPM extras; the call is skipped when no
            // load listener is attached.
            loadListener?.onLoaded(
                AdapterLoadInfo(
                    subNetwork = adInfo.adNetwork,
                    extras = adInfo.ecpm.toExtrasMap(),
                )
            )
        }

        override fun onAdLoadFailed(error: LevelPlayAdError) {
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdLoadFailed: $error" }
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    code = error.errorCode,
                    reason = error.errorMessage
                )
            )
        }

        override fun onAdDisplayed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdDisplayed: $adInfo" }
            showListener?.onShowed()
        }

        override fun onAdClicked(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClicked: $adInfo" }
            showListener?.onClicked()
        }

        override fun onAdClosed(adInfo: LevelPlayAdInfo) {
            XMediatorLogger.debug(Category.levelPlay) { "~Interstitial onAdClosed: $adInfo" }
            showListener?.onDismissed()
        }

        override fun onAdDisplayFailed(error: LevelPlayAdError, adInfo: LevelPlayAdInfo) {
            XMediatorLogger.warning(Category.levelPlay) { "~Interstitial onAdDisplayFailed: $error - $adInfo" }
            // Only the error code and message go onward; adInfo is used just for the log.
            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    error.errorCode,
                    error.errorMessage
                )
            )
        }

        override fun onAdInfoChanged(adInfo: LevelPlayAdInfo) {
            // An info change can carry a new auction id, and keeping it current keeps the
            // impression filter below matching the ad that will actually show.
            auctionId = adInfo.auctionId
            XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdInfoChanged: $adInfo" }
        }

        override fun onImpressionSuccess(impressionData: LevelPlayImpressionData) {
            // Impression data arrives for every LevelPlay ad in the app, so both format and
            // auction must match: with auctionId "A", an interstitial impression for auction "B"
            // is ignored, and nothing matches before the first load sets an id.
            if (impressionData.adFormat == "interstitial" && impressionData.auctionId == auctionId) {
                XMediatorLogger.info(Category.levelPlay) { "~Interstitial onAdImpression: $impressionData" }
                showListener?.onNetworkImpression(impressionData.toAdapterImpressionInfo())
            }
        }
    }

    override fun onLoad() {
        // APS data for the slot is set first, before the ad object is created and asked to load.
        LevelPlayMediationAPS.setLevelPlayAPSNetworkDataFor(loadParams.apsSlotId)
        // The listener is attached before loadAd so that the load outcome is reported through it.
        interstitial = LevelPlayInterstitialAd(loadParams.adUnitId, buildConfig()).apply {
            setListener(listener)
        }
        interstitial?.loadAd()
        // A global registration that only onDestroy removes.
        LevelPlay.addImpressionDataListener(listener)
    }

    override fun onShowed(activity: Activity) {
        // Without an ad space, null is passed through to showAd.
        show(activity, null)
    }

    override fun onShowed(activity: Activity, adSpace: String) {
        show(activity, adSpace)
    }

    private fun buildConfig(): LevelPlayInterstitialAd.Config {
        return LevelPlayInterstitialAd.Config.Builder()
            .apply {
                // A bid floor is set only when priceFloor is present; otherwise the builder's
                // defaults apply.
                loadParams.priceFloor?.let {
                    setBidFloor(loadParams.priceFloor.toDouble())
                }
            }
            .build()
    }

    private fun show(activity: Activity, adSpace: String? = null) {
        interstitial?.showAd(activity, adSpace)
    }

    override fun isReady(): Boolean =
        interstitial?.isAdReady() ?: false

    override fun onDestroy() {
        // Unregistering globally and detaching the ad listener stops further callbacks before the
        // ad reference is dropped.
        LevelPlay.removeImpressionDataListener(listener)
        interstitial?.setListener(null)
        interstitial = null
    }
}
