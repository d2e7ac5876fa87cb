/*
 * Loads and shows an AppLovin interstitial for one zone through InterstitialAdapter's hooks.
 * onLoad creates the interstitial and preloads it, isReady asks it whether an ad can be displayed,
 * and onShowed displays it in the given activity. One DisplayListener instance reports display,
 * dismissal and clicks to showListener.
 */
package com.drabenex.xmediator.mediation.applovin.internal

import android.app.Activity
import android.app.Application
import com.applovin.adview.AppLovinInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterShowError
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger

/**
 * Interstitial for one AppLovin zone: preloads an ad for the zone and shows it.
 */
internal class AppLovinInterstitialAdapter2(
    private val application: Application,
    private val loadParams: LoadParams,
) : InterstitialAdapter() {
    private var ad: AppLovinInterstitial? = null

    /**
     * This is false until onLoad has created an interstitial, and false again after onDestroy. In
     * between, it is whatever the SDK reports.
     */
    override fun isReady(): Boolean = ad?.isAdReadyToDisplay ?: false

    override fun onLoad() {
        XMediatorLogger.debug(LogTags.TAG) { "Interstitial load zoneId: ${loadParams.zoneId}" }
        val interstitial = AppLovinInterstitial(application, loadParams.zoneId)
        // Stored before preload, so isReady and onShowed reach this instance while it is still
        // loading.
        ad = interstitial
        interstitial.preload(object : AppLovinAdLoadListener {
            override fun adReceived(ad: AppLovinAd) {
                XMediatorLogger.debug(LogTags.TAG) { "Interstitial adReceived zoneId: ${ad.zoneId}" }
                loadListener?.onLoaded()
            }

            override fun failedToReceiveAd(errorCode: Int) {
                XMediatorLogger.debug(LogTags.TAG) { "Interstitial failedToReceiveAd errorCode: $errorCode" }
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adapterCode = errorCode))
            }
        })
    }

    override fun onShowed(activity: Activity) {
        // With no interstitial (never loaded, or destroyed), the show fails with
        // NO_LONGER_AVAILABLE and nothing is shown.
        val localAd = ad ?: run {
            showListener?.onFailedToShow(AdapterShowError.ShowFailed(adapterReason = "NO_LONGER_AVAILABLE"))
            return
        }
        val listener = DisplayListener()
        // The same object is passed as both the display listener and the click listener, since
        // DisplayListener implements both.
        localAd.show(activity, listener, listener)
    }

    override fun onDestroy() {
        // Only drops the reference; no SDK call is made here.
        ad = null
    }

    /**
     * This is an inner class, so each callback reads the adapter's current showListener at the
     * time it fires.
     */
    inner class DisplayListener : AppLovinAdDisplayListener, AppLovinAdClickListener {
        override fun adDisplayed(ad: AppLovinAd) {
            showListener?.onShowed()
        }

        override fun adHidden(ad: AppLovinAd) {
            showListener?.onDismissed()
        }

        override fun adClicked(ad: AppLovinAd?) {
            showListener?.onClicked()
        }
    }
}
