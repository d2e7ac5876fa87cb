/*
 * Drives one MaxAppOpenAd through AppOpenAdapter's lifecycle. onLoad builds the ad, attaches a
 * single AdListener for ad and revenue events, applies the retry flag and local extras, then
 * starts the load. AdListener turns MAX callbacks into loadListener and showListener calls.
 * isReady and onShowed work on the ad stored by onLoad. onDestroy frees the ad only when the
 * network-wide destroy flag is set.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAppOpenAd
import com.drabenex.xmediator.core.domain.appopen.AppOpenAdapter
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger
import com.drabenex.xmediator.mediation.applovin.XMediatorMaxMediationNetwork

/**
 * Post-bid MAX app open ad: loads the ad for its ad unit and shows it.
 */
internal class AppOpenAdapterImpl(private val params: AppOpenParams) : AppOpenAdapter() {
    private var appOpenAd: MaxAppOpenAd? = null

    /**
     * Log prefix built from the ad unit id.
     */
    private fun describeAd() = "bid id:  ${params.adUnitId} ad type: AppOpen"

    /**
     * False before onLoad has created the ad.
     */
    override fun isReady(): Boolean = appOpenAd?.isReady ?: false

    override fun onLoad() {
        val ad = MaxAppOpenAd(params.adUnitId)
        val listener = AdListener()
        ad.setListener(listener)
        ad.setRevenueListener(listener)
        // The disable_auto_retries extra parameter is set only when the params ask for it.
        // Otherwise MAX's default retry behaviour applies.
        if (params.disableAutoRetries) {
            XMediatorLogger.debug(params.logTag) { "${describeAd()} - Disabling auto retry" }
            ad.setExtraParameter("disable_auto_retries", "true")
        }
        // Each local extra is copied onto the ad before loadAd, so it applies to this load. An
        // empty map sets nothing.
        params.localExtraParams.forEach { (key, value) -> ad.setLocalExtraParameter(key, value) }
        // Stored before loadAd, so isReady and onShowed work on this instance while it loads.
        appOpenAd = ad
        ad.loadAd()
    }

    override fun onShowed(activity: Activity) {
        // If onLoad never ran, this does nothing and no show event follows.
        appOpenAd?.showAd(activity)
    }

    override fun onDestroy() {
        // The ad is destroyed only when adapterMaxDestroyFullscreen is on. Otherwise nothing is
        // released and the reference is kept.
        if (XMediatorMaxMediationNetwork.adapterMaxDestroyFullscreen) {
            XMediatorLogger.debug(params.logTag) { "${describeAd()} destroy" }
            appOpenAd?.destroy()
        }
    }

    /**
     * An inner class, so every callback reads the adapter's current loadListener and showListener.
     */
    inner class AdListener : MaxAdListener, MaxAdRevenueListener {

        override fun onAdLoaded(ad: MaxAd) {
            XMediatorLogger.info(params.logTag) { "${describeAd()} - Loaded  with bidInfo: ${MaxAdResultMapper.describeAd(ad)}" }
            // subNetwork is the network that filled within MAX, and creativeId is that fill's
            // creative.
            loadListener?.onLoaded(AdapterLoadInfo(subNetwork = ad.networkName, creativeId = ad.creativeId))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            XMediatorLogger.info(params.logTag) { "${describeAd()} onAdLoadFailed with error: ${MaxAdResultMapper.describeError(error)}" }
            // MAX's error code, message and mediated network message pass through as a
            // RequestFailed.
            loadListener?.onFailedToLoad(
                AdapterLoadError.RequestFailed(error.code, error.message, error.mediatedNetworkErrorMessage)
            )
        }

        override fun onAdDisplayed(ad: MaxAd) {
            XMediatorLogger.debug(params.logTag) { "${describeAd()} onAdDisplayed" }
            showListener?.onShowed()
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            XMediatorLogger.error(params.logTag) { "${describeAd()} onAdDisplayFailed with error: ${MaxAdResultMapper.describeError(error)}" }
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(error.code, error.message))
        }

        override fun onAdHidden(ad: MaxAd) {
            XMediatorLogger.debug(params.logTag) { "${describeAd()} onAdHidden" }
            showListener?.onDismissed()
        }

        override fun onAdClicked(ad: MaxAd) {
            XMediatorLogger.debug(params.logTag) { "${describeAd()} onAdClicked" }
            showListener?.onClicked()
        }

        override fun onAdRevenuePaid(ad: MaxAd) {
            // Each revenue event becomes a network impression. It carries the eCPM from
            // MaxAdResultMapper and the filling network under reported_sub_network.
            showListener?.onNetworkImpression(
                AdapterImpressionInfo(
                    ecpm = MaxAdResultMapper.revenueOf(ad),
                    extras = mapOf("reported_sub_network" to ad.networkName),
                )
            )
        }
    }
}
