/*
 * Wraps one bidding interstitial from the ironSource ads SDK behind the mediator's
 * InterstitialAdapter contract. onLoad starts a load with the instance id and bid payload, and the
 * SDK replies through the single Listener. That Listener stores the loaded ad and reports the
 * result to loadListener. onShowed then attaches the same Listener to the stored ad and shows it,
 * so display, click, dismiss and failure events flow to showListener. isReady and onShowed both
 * depend on the ad stored by a successful load, and onDestroy clears it.
 */
package com.drabenex.xmediator.mediation.ironsource.bidding

import android.app.Activity
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.ironsource.utils.ironSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.unity3d.ironsourceads.interstitial.InterstitialAd
import com.unity3d.ironsourceads.interstitial.InterstitialAdListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoader
import com.unity3d.ironsourceads.interstitial.InterstitialAdLoaderListener
import com.unity3d.ironsourceads.interstitial.InterstitialAdRequest
import java.lang.ref.WeakReference

class IronSourceInterstitialBiddingAdapter(
    private val activityWeakReference: WeakReference<Activity>,
    private val instanceId: String,
    private val payload: String,
) : InterstitialAdapter() {

    /**
     * One object serves as both the loader callback and the per-ad callback, so load and show
     * events read and write the same adapter fields.
     */
    private val listener = Listener()
    override var loadListener: LoadableListener? = null
    override var showListener: AdapterShowListener? = null
    /**
     * Null until onInterstitialAdLoaded sets it, and null again after onDestroy; while it is null,
     * isReady is false and onShowed does nothing, so no show callback is sent.
     */
    private var interstitialAd: InterstitialAd? = null
    override fun isReady() = interstitialAd?.isReadyToShow() ?: false

    override fun onLoad() {
        d("Interstitial bidding adapter load() called")

        // The activity is only checked for presence and is not passed to the loader; if it has
        // been collected, loading fails at once with a null code and the message MISSING_ACTIVITY.
        activityWeakReference.get() ?: run {
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(null, "MISSING_ACTIVITY")
            )
            return
        }

        InterstitialAdLoader.loadAd(
            InterstitialAdRequest.Builder(instanceId, payload)
                .build(),
            listener
        )
    }

    override fun onShowed(activity: Activity) {
        d("Interstitial bidding adapter onShowed() called")

        // Set right before show so that this ad's display, click, dismiss and failure callbacks
        // reach this adapter's Listener.
        interstitialAd?.setListener(listener)
        interstitialAd?.show(activity)
    }

    override fun onDestroy() {
        // Detaching first means later callbacks from this ad are no longer routed to this
        // Listener; dropping the reference then makes isReady return false.
        interstitialAd?.setListener(null)
        interstitialAd = null
    }

    private inner class Listener : InterstitialAdLoaderListener, InterstitialAdListener {

        override fun onInterstitialAdLoaded(interstitialAd: InterstitialAd) {
            i("onInterstitialAdLoaded: ${interstitialAd.adInfo}")

            // Writes the outer field, not the parameter; without this qualified assignment,
            // isReady and onShowed would never see the loaded ad.
            this@IronSourceInterstitialBiddingAdapter.interstitialAd = interstitialAd

            loadListener?.onLoaded(AdapterLoadInfo(creativeId = interstitialAd.adInfo.adId))
        }

        override fun onInterstitialAdLoadFailed(error: IronSourceError) {
            i("onInterstitialAdLoadFailed: $error")

            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(
                    errorCode = error.errorCode,
                    errorMessage = error.errorMessage
                )
            )
        }

        override fun onInterstitialAdShown(interstitialAd: InterstitialAd) {
            d("onInterstitialAdShown: ${interstitialAd.adInfo}")

            showListener?.onShowed()
        }

        override fun onInterstitialAdFailedToShow(interstitialAd: InterstitialAd, error: IronSourceError) {
            w("onInterstitialAdFailedToShow: interstitialAd=${interstitialAd.adInfo}, $error")

            showListener?.onFailedToShow(
                AdapterShowError.ShowFailed(
                    errorCode = error.errorCode,
                    errorMessage = error.errorMessage
                )
            )
        }

        override fun onInterstitialAdClicked(interstitialAd: InterstitialAd) {
            d("onInterstitialAdClicked: ${interstitialAd.adInfo}")

            showListener?.onClicked()
        }

        override fun onInterstitialAdDismissed(interstitialAd: InterstitialAd) {
            d("onInterstitialAdDismissed: ${interstitialAd.adInfo}")

            showListener?.onDismissed()
        }
    }
}

/**
 * File-private helpers that log under the ironSource category; because they are private at top
 * level, they do not clash with the same-named helpers in other files of this package.
 */
private fun d(message: String) = XMediatorLogger.debug(Category.ironSource) { message }

private fun i(message: String) = XMediatorLogger.info(Category.ironSource) { message }

private fun w(message: String) = XMediatorLogger.warning(Category.ironSource) { message }
