/*
 * Wraps one MAX interstitial for the mediation layer. loadAd must run first: it stores the load
 * callback and builds the MaxInterstitialAd with one inner listener for both ad and revenue
 * events. It then optionally disables MAX auto retries and calls load. Before that, load and show
 * act on a null ad and do nothing, and isReady reports false. Load outcomes go to the
 * InterstitialLoadCallback, while display, click, dismiss and revenue events go to showListener.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxInterstitialAd
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterShowListener
import com.drabenex.xmediator.core.domain.fullscreen.listeners.LoadableListener
import com.drabenex.xmediator.core.domain.mediation.adapters.Loadable
import com.drabenex.xmediator.core.domain.mediation.adapters.Showable
import com.drabenex.xmediator.core.domain.mediation.adapters.ShowableFromAdSpace
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.Category
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * disableAutoRetries is fixed for the instance's lifetime, and localExtraParams are reapplied on
 * every load.
 */
internal class AppLovinInterstitialAd(
    private val adUnitId: String,
    private val category: Category,
    private val localExtraParams: Map<String, Any>,
    private val disableAutoRetries: Boolean,
) : Showable, Loadable, ShowableFromAdSpace {

    private fun describeAd() = "bid id:  $adUnitId ad type: Interstitial"

    /**
     * Null until loadAd runs; each loadAd call replaces it with a fresh MAX instance.
     */
    private var interstitialAd: MaxInterstitialAd? = null
    /**
     * Set by loadAd; it is the only target of load success and failure events.
     */
    private var listener: InterstitialLoadCallback? = null

    override var showListener: AdapterShowListener? = null
    override var loadListener: LoadableListener? = null

    fun loadAd(listener: InterstitialLoadCallback) {
        this.listener = listener
        interstitialAd = MaxInterstitialAd(adUnitId).apply {
            val listener = InterstitialAdListener()
            setListener(listener)
            setRevenueListener(listener)
        }
        // The extra parameter is set before load so it applies to the request that follows.
        if (disableAutoRetries) {
            XMediatorLogger.debug(category) { "${describeAd()} - Disabling auto retry" }
            interstitialAd?.setExtraParameter("disable_auto_retries", "true")
        }
        load()
    }

    /**
     * Destruction depends on the process-wide adapterMaxDestroyFullscreen switch; when it is off,
     * the MAX ad stays alive and the call just returns.
     */
    override fun destroy() {
        if (XMediatorMaxMediationNetwork.adapterMaxDestroyFullscreen) {
            XMediatorLogger.debug(category) { "${describeAd()} destroy" }
            interstitialAd?.destroy()
        }
    }

    override fun isReady() = interstitialAd?.isReady ?: false

    /**
     * Local extra parameters are copied onto the ad before loadAd on each call, so a reload sends
     * them again; with no ad yet, both steps are skipped.
     */
    override fun load() {
        localExtraParams.forEach { (key, value) ->
            interstitialAd?.setLocalExtraParameter(key, value)
        }
        interstitialAd?.loadAd()
    }

    /**
     * The ad space string is passed to MAX as the placement for this show.
     */
    override fun onShowed(activity: Activity, adSpace: String) {
        interstitialAd?.showAd(adSpace, activity)
    }

    override fun show(activity: Activity) {
        interstitialAd?.showAd(activity)
    }

    interface InterstitialLoadCallback {
        fun onLoaded(ad: MaxAd)

        fun onLoadFailed(error: AdapterLoadError.RequestFailed)
    }

    /**
     * Inner so the callbacks can reach the enclosing category, describeAd, listener and
     * showListener; one instance serves as both ad and revenue listener.
     */
    inner class InterstitialAdListener : MaxAdListener, MaxAdRevenueListener {

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(category) { "${describeAd()} onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(category) { "${describeAd()} onAdDisplayFailed with error: ${error.errorInfo}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(category) { "${describeAd()} onAdDisplayed" }
            showListener?.onShowed()
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(category) { "${describeAd()} onAdHidden" }
            showListener?.onDismissed()
        }

        /**
         * The failure is logged together with the MAX waterfall, then forwarded with the MAX code,
         * message and mediated network message.
         */
        override fun onAdLoadFailed(ad: String, error: MaxError) {
            XMediatorLogger.info(category) { "${describeAd()} onAdLoadFailed with error: ${error.errorInfo}" }
            XMediatorLogger.info(Category.appLovinWaterfall) { "Failed: ${error.waterfall}" }
            listener?.onLoadFailed(
                AdapterLoadError.RequestFailed(
                    error.code,
                    error.message,
                    error.mediatedNetworkErrorMessage
                )
            )
        }

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(category) { "${describeAd()} - Loaded  with bidInfo: ${ad.bidInfo}" }
            XMediatorLogger.info(Category.appLovinWaterfall) { "Load: ${ad.waterfall}" }
            listener?.onLoaded(ad)
        }

        /**
         * Revenue is reported as a network impression: the ecpm comes from
         * MaxAdResultMapper.revenueOf, and the extras name the serving sub-network.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            XMediatorLogger.info(category) { "${describeAd()} - onAdRevenuePaid  with bidInfo: ${ad.bidInfo}" }
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    ecpm = MaxAdResultMapper.revenueOf(ad),
                    extras = mapOf("reported_sub_network" to ad.networkName),
                )
            )
        }
    }
}
